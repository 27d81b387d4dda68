/*
 * Robolectric tests of the capture screen, which scans through a scan kit's RemoteView and acts on
 * its result according to the "type" extra. Helpers start the screen, hand the kit a scanned code
 * and read the finished screen's result intent. The tests cover a tool bar built from stored app
 * configuration whose entries open bridge URLs, the result extras for each type and for
 * checksummed bridge links, debug-build handling of script and devtool URLs and page routing, and
 * the torch entry.
 */
package com.fenvolin.jalbelor.scancode.ui.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Vibrator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.fenvolin.android.lib.wdutils.WDStringUtils
import com.fenvolin.jalbelor.boostbus.impl.BoostbusServiceImpl
import com.fenvolin.jalbelor.scancode.R
import com.fenvolin.jalbelor.scancode.ScancodeApplication
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.taobao.weex.WXEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class CaptureActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume; type 1 is the default.
     */
    private fun start(type: Int = 1): ActivityController<CaptureActivity> = Robolectric.buildActivity(
        CaptureActivity::class.java, Intent(app, CaptureActivity::class.java).putExtra("type", type)).setup()

    /**
     * The kit's view is expected as the first child of the rim frame, and the tool entries as
     * children of the tool layout.
     */
    private val CaptureActivity.remoteView get() = findViewById<FrameLayout>(R.id.rim)!!.getChildAt(0) as RemoteView
    private val CaptureActivity.entries get() = findViewById<LinearLayout>(R.id.scan_tool_layout)!!

    /** The scan kit hands the screen a scanned code. */
    private fun scan(type: Int, text: String): CaptureActivity = start(type).get().apply {
        // Calls the kit's result callback as a real scan would, with one code.
        remoteView.onResultCallback.onResult(arrayOf(HmsScan(text)))
    }

    private fun result(type: Int, text: String): Intent = scan(type, text).let {
        // Each result is expected to finish the screen before its intent is read.
        assertTrue(it.isFinishing)
        shadowOf(it).resultIntent
    }

    /**
     * Index 1 of compoundDrawables is the top drawable; this gives the resource id it came from,
     * or null.
     */
    private fun TextView.topIcon() = compoundDrawables[1]?.let { shadowOf(it).createdFromResId }

    @Test
    fun toolBarFromConfigOpensBridgePages() {
        // A file: URL, so the image service's stream download can read the icon without a network.
        val icon = File("src/main/res/drawable/scan_light_on.png").toURI().toString()
        // Written with commit, which is synchronous, before the screen starts, since the screen
        // reads "scanCodeData" from "app_config" to build its tool bar.
        app.getSharedPreferences("app_config", 0).edit().putString("scanCodeData", JSON.toJSONString(mapOf("functions" to listOf(
            mapOf("id" to "1", "title" to "手动输入", "jumpJSBUrl" to """wdbridge://page/webView?{"url":"https://shop.example/manual"}"""),
            mapOf("id" to "2", "title" to "订单", "imageUrl" to icon, "jumpJSBUrl" to """wdbridge://page/orderList?{"status":"1"}""")
        )))).commit()
        val activity = start().get()
        assertTrue(activity.application is ScancodeApplication)
        assertEquals("扫一扫", activity.title)
        val entries = activity.entries
        // Configured entries keep their order, and the torch entry is expected last.
        assertEquals(listOf("手动输入", "订单", "手电筒"), (0..2).map { (entries.getChildAt(it) as TextView).text.toString() })
        // An entry without "imageUrl" is expected to get the scan_handle icon.
        assertEquals(R.drawable.scan_handle, (entries.getChildAt(0) as TextView).topIcon())
        val order = entries.getChildAt(1) as TextView
        // The icon is decoded on pool threads and posted to the main looper, so the test idles and
        // polls, up to 101 times 20 ms, until it arrives.
        for (i in 0..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (order.compoundDrawables[1] != null) break
            Thread.sleep(20)
        }
        assertNotNull(order.compoundDrawables[1])

        entries.getChildAt(0).performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals("https://shop.example/manual", web.dataString)
        // The web page is expected to be started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(web.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        order.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(BoostbusServiceImpl.ACTION_OPEN_PAGE, page.action)
        // The page intent is expected to carry the page name, the bridge's JSON params and the
        // entry's own id and title as string extras.
        assertEquals(listOf("orderList", "1", "2", "订单"), listOf("page", "status", "id", "title").map { page.getStringExtra(it) })
    }

    @Test
    fun scanResultByType() {
        // Type 1 is expected to return the code as "scanResult" and to vibrate; type 4 returns it
        // as "text".
        assertEquals("6901234567892", result(1, "6901234567892").getStringExtra("scanResult"))
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals("6901234567892", result(4, "6901234567892").getStringExtra("text"))
        // Plain text with type 3 is expected as handleType 3, and a URL with type 2 as handleType
        // 2.
        assertEquals(3, result(3, "hello").getIntExtra("handleType", 0))
        assertEquals(2, result(2, "https://shop.example/a?b=1").getIntExtra("handleType", 0))

        // Builds a link whose "kdcontent" query value is URL-encoded JSON holding pf, t, the
        // bridge URL c and its checksum ce.
        fun kdcontent(c: String, ce: String) = "https://shop.example/k?kdcontent=" +
            URLEncoder.encode(JSON.toJSONString(mapOf("pf" to "1", "t" to "JSBridge", "c" to c, "ce" to ce)), "UTF-8")
        // ce is the md5 of c followed by a fixed suffix; a matching checksum is expected to return
        // c with handleType 1.
        val good = result(2, kdcontent("wdbridge://page/home", WDStringUtils.md5("wdbridge://page/homeKDCONTENT_SALT_PLACEHOLDER")))
        assertEquals("wdbridge://page/home", good.getStringExtra("c"))
        assertEquals(1, good.getIntExtra("handleType", 0))
        // A checksum that does not match is expected to treat the link as a plain URL: handleType
        // 2, the whole text as "scanResult", and no "c".
        val badText = kdcontent("wdbridge://page/home", WDStringUtils.md5("other"))
        val bad = result(3, badText)
        assertEquals(2, bad.getIntExtra("handleType", 0))
        assertEquals(badText, bad.getStringExtra("scanResult"))
        assertFalse(bad.hasExtra("c"))
    }

    @Test
    fun weexResultsOpenDebugPageSetDevtoolOrRoute() {
        val js = "https://shop.example/page.js?x=1"
        val devtool = "https://shop.example/w?_wx_devtool=ws%3A%2F%2Flocalhost%3A8088%2Fdebug"
        // A release build takes them as any other scanned code.
        assertEquals(2, result(2, js).getIntExtra("handleType", 0))
        assertEquals(devtool, result(1, devtool).getStringExtra("scanResult"))
        assertFalse(WXEnvironment.sRemoteDebugMode)

        // Marking the application debuggable enables the debug handling tested below.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // A ".js" URL is expected to open "WeexDebugPage" with the URL as "url_js" and to show it
        // in a toast.
        assertTrue(scan(2, js).isFinishing)
        val debug = shadowOf(app).nextStartedActivity
        assertEquals(listOf("WeexDebugPage", js), listOf("page", "url_js").map { debug.getStringExtra(it) })
        assertEquals(js, ShadowToast.getTextOfLatestToast())

        // The "_wx_devtool" value is expected to be URL-decoded into the remote debug proxy URL
        // and to turn remote debug mode on.
        assertTrue(scan(1, devtool).isFinishing)
        assertEquals("ws://localhost:8088/debug", WXEnvironment.sRemoteDebugProxyUrl)
        assertTrue(WXEnvironment.sRemoteDebugMode)
        assertEquals("devtool", ShadowToast.getTextOfLatestToast())

        // A "v_pn" URL is expected to open the page it names, with the other query values as
        // extras.
        scan(2, "https://shop.example/w?v_pn=orderDetail&id=7")
        val routed = shadowOf(app).nextStartedActivity
        assertEquals(listOf("orderDetail", "7"), listOf("page", "id").map { routed.getStringExtra(it) })
    }

    @Test
    fun torchEntrySwitchesLightAndPauseTurnsItOff() {
        val controller = start()
        val activity = controller.get()
        // The torch entry is expected to be the last child of the tool bar.
        val torch = activity.entries.getChildAt(activity.entries.childCount - 1) as TextView
        torch.performClick()
        assertTrue(activity.remoteView.lightStatus)
        assertEquals(R.drawable.scan_light_on, torch.topIcon())
        torch.performClick()
        assertFalse(activity.remoteView.lightStatus)
        assertEquals(R.drawable.scan_light_off, torch.topIcon())
        torch.performClick()
        // Pausing is expected to switch the torch off and reset its icon, even though it was on.
        controller.pause()
        assertFalse(activity.remoteView.lightStatus)
        assertEquals(R.drawable.scan_light_off, torch.topIcon())
    }
}
