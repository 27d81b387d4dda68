/*
 * Robolectric tests of ScanResultRouter. openScanResult starts an activity that is read back from
 * the shadow application. When the URL's v_pn parameter is non-empty, that activity is opened with
 * a page-opening intent; otherwise it gets a plain ACTION_VIEW of the scanned text.
 */
package com.fenvolin.jalbelor.scancode.util

import android.content.Intent
import android.net.Uri
import com.fenvolin.jalbelor.boostbus.impl.BoostbusServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanResultRouterTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(scanned: String): Intent {
        ScanResultRouter.openScanResult(app, scanned)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun vPnRoutesToItsPageOtherwiseWebPage() {
        val routed = open("https://shop.example/p?v_pn=orderDetail&id=7&name=%E5%95%86%E5%93%81")
        assertEquals(BoostbusServiceImpl.ACTION_OPEN_PAGE, routed.action)
        // The v_pn value becomes the page extra, and the other parameters pass under their own
        // keys, percent-decoded.
        assertEquals(listOf("orderDetail", "7", "商品"), listOf("page", "id", "name").map { routed.getStringExtra(it) })

        val notRouted = "https://shop.example/p?v_pn=&id=7"
        assertEquals(Intent.ACTION_VIEW to notRouted, open(notRouted).let { it.action to it.dataString })
        assertEquals("https://shop.example/item/1", open("https://shop.example/item/1").dataString)
    }

    @Test
    fun parseQueryParamsDecodesEachPair() {
        // Traced: "b=" and a bare "c" both give empty values, the empty-keyed "=x" is left out,
        // both sides of the encoded pair are decoded, and "d" keeps everything after its first
        // "=".
        val params = ScanResultRouter.parseQueryParams(Uri.parse("https://s.example/p?a=1&b=&c&=x&%E5%95%86=x%20y&d=1=2"))
        assertEquals(mapOf("a" to "1", "b" to "", "c" to "", "商" to "x y", "d" to "1=2"), params.innerMap)
        // A URL without a query gives null, not an empty map.
        assertNull(ScanResultRouter.parseQueryParams(Uri.parse("https://s.example/p")))
    }
}
