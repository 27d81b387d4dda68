/*
 * Robolectric tests that start the real application, so they see its registered services. They
 * check that the scan-code service draws QR codes that decode back and turns bad input into null,
 * that bridge URLs split into action, parameters and JSON params, and that the HTTP helpers decode
 * URL text and turn JSON into string extras in a Bundle.
 */
package com.fenvolin.jalbelor.scancode

import android.graphics.Bitmap
import com.fenvolin.jalbelor.hybrid.util.WDBridgeUtil
import com.fenvolin.jalbelor.network.WDHttpUtils
import com.fenvolin.jalbelor.scancode.api.IScancodeService
import com.alibaba.fastjson.JSONObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qualator.framework.Framework
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScancodeServiceTest {

    /**
     * Reads ARGB pixels into a luminance source, binarizes them and decodes them as a QR code; it
     * throws when no code is found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun qrCodeServiceDrawsCodeThatDecodesBack() {
        // Guards that the manifest's application class ran, since the service lookup below depends
        // on its registrations.
        assertTrue(RuntimeEnvironment.getApplication() is ScancodeApplication)
        val service = Framework.service("scancode_service") as IScancodeService
        // A non-square size and non-ASCII content check both the exact pixel size and a faithful
        // round trip.
        val bitmap = service.getQRCode("https://shop.example/商品?id=1", 300, 200)
        assertEquals(300 to 200, bitmap.width to bitmap.height)
        assertEquals("https://shop.example/商品?id=1", decode(bitmap))
        // Empty content and a zero width are each expected to give null rather than throw.
        assertNull(service.getQRCode("", 300, 300))
        assertNull(service.getQRCode("x", 0, 300))
    }

    @Test
    fun bridgeUrlIsParsedIntoActionPageAndParams() {
        val seen = mutableListOf<Any>()
        // The handler records what it receives; the percent-escapes in the url survive, because
        // the parser does not URL-decode.
        val handled = WDBridgeUtil.handleBridgeUrl("""wdbridge://page/webView?{"url":"https%3A%2F%2Fs.example%2F"}""") { action, page, params ->
            seen.addAll(listOf(action, page, params.getString("url"))); true }
        assertTrue(handled)
        assertEquals(listOf("page", "webView", "https%3A%2F%2Fs.example%2F"), seen)
        // No '/' and no '?': parameters becomes "" and params an empty object; drop(3) skips what
        // the first call recorded.
        WDBridgeUtil.handleBridgeUrl("wdbridge://close") { action, page, params -> seen.addAll(listOf(action, page, params.size)); false }
        assertEquals(listOf("close", "", 0), seen.drop(3))
        assertFalse(WDBridgeUtil.isBridgeUrl("https://s.example/page/webView"))
        // A URL without the bridge scheme returns false without calling the handler.
        assertFalse(WDBridgeUtil.handleBridgeUrl("https://s.example/page/webView") { _, _, _ -> true })
    }

    @Test
    fun httpUtilsDecodeAndTurnJsonIntoBundle() {
        assertNull(WDHttpUtils.urlDecode(null))
        // '+' decodes to a space, and the three escaped UTF-8 bytes decode to one character.
        assertEquals("a b c/商", WDHttpUtils.urlDecode("a%20b+c%2F%E5%95%86"))
        val bundle = WDHttpUtils.parseJSONObjToBundle(JSONObject.parseObject("""{"n":1,"s":"x","o":{"k":true}}"""))
        // Every value becomes a string: the number as "1", the nested object as its JSON text.
        assertEquals(listOf("1", "x", """{"k":true}"""), listOf("n", "s", "o").map { bundle.getString(it) })
    }
}
