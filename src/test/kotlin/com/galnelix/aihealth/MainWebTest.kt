package com.galnelix.aihealth

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.*
import android.webkit.*
import android.widget.TextView
import cn.bertsir.zbar.QrManager
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.splash.SplashActivity
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.util.CacheUtil
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import java.lang.reflect.Proxy
import java.net.URLEncoder
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainWebTest {
    /**
     * Runs at construction, so the server setting is in place before loggedIn initialises the SDK.
     */
    init { StubServer.use() }
    /**
     * A phone number of this instance alone, so the token "tk"+phone and the menu URLs differ from
     * other tests'.
     */
    private val phone = newPhone()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        WooApp.instance().initSDK()
        // Sticky events left by an earlier test would otherwise be delivered to the new
        // activities.
        EventBus.getDefault().removeAllStickyEvents()
        CacheUtil.setToken("tk$phone")
        CacheUtil.setPhone(phone)
    }

    /**
     * The URL each tab is expected to load; for example, menu "device" gives
     * ...homeApp?token=tk<phone>&menu=device&account=<phone>.
     */
    private fun menuUrl(menu: String) = "http://web.example/homeApp?token=tk$phone&menu=$menu&account=$phone"
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Tab fragments are found by the tag "f" plus the position, and waitUntil runs the main looper
     * until that fragment has a view.
     */
    private fun MainActivity.tab(i: Int) = supportFragmentManager.run {
        waitUntil { findFragmentByTag("f$i")?.view != null }
        (findFragmentByTag("f$i")!!.view as ViewGroup).findWebView()
    }
    private fun WebView.send(name: String, data: String? = null, id: String = "") = shadowOf(this).webViewClient
        .shouldOverrideUrlLoading(this, "yy://$name/$id" + (data?.let { "?data=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
    /**
     * Starts WebActivity through its own helper, then builds the activity from the intent that
     * helper recorded, so the extras are the ones the app itself puts in.
     */
    private fun web(model: WebModel): WebActivity {
        WebActivity.startActivity(app, model)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }
    private val WebActivity.view get() = findViewById<ViewGroup>(R.id.webContent).findWebView()
    private val WebActivity.bar get() = findViewById<TitleBar>(R.id.toolbar)
    private fun WebView.title(t: String) = shadowOf(this).webChromeClient.onReceivedTitle(this, t)
    private fun splash(a: android.app.Activity) = assertEquals(SplashActivity::class.java.name, nextStarted(a)!!.component!!.className)
    private fun alert() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    /**
     * The dynamic proxy answers getUrl with the given URL and every other method with true, so
     * only getUrl and boolean-returning methods may be called on it.
     */
    private fun request(url: String) = Proxy.newProxyInstance(WebResourceRequest::class.java.classLoader,
        arrayOf(WebResourceRequest::class.java)) { _, m, _ -> if (m.name == "getUrl") Uri.parse(url) else true } as WebResourceRequest

    @Test
    fun tabsFollowTheBottomBarAndLoadTheMenuPages() {
        val main = main()
        val nav = main.bottomNavigationView
        listOf("report", "analyse", "solution", "device", "mine").forEachIndexed { i, menu ->
            nav.findViewById<View>(nav.menu.getItem(i).itemId).performClick()
            assertEquals(i, main.viewPager2.currentItem)
            assertEquals(menuUrl(menu), shadowOf(main.tab(i)).lastLoadedUrl)
        }
        main.selectTabIndex(1)
        assertEquals(1 to R.id.navigation_analyse, main.viewPager2.currentItem to nav.selectedItemId)
        // The page's toPageIndex message moves both the pager and the bar's selection to index 3,
        // the device tab.
        main.tab(1).send("toPageIndex", """{"pageIndex":3}""")
        assertEquals(3 to R.id.navigation_device, main.viewPager2.currentItem to nav.selectedItemId)
    }

    @Test
    fun toDetailScanAndShareMessagesFromATab() {
        val main = main()
        val web = main.tab(0)
        // With a url, toDetail opens WebActivity with a WebModel parsed from the JSON; with no url
        // or with invalid JSON, only a toast appears.
        web.send("toDetail", """{"url":"http://d/1","title":"详情","isClose":true,"needRefresh":false}""")
        val model = nextStarted(main)!!.getParcelableExtra<WebModel>("KEY_WEB_MODEL")
        assertEquals(WebModel("http://d/1", "详情", isClose = true, needRefresh = false), model)
        web.send("toDetail", """{"title":"详情"}""")
        assertEquals("进入详情失败，链接为空", ShadowToast.getTextOfLatestToast())
        web.send("toDetail", "{bad")
        assertEquals("进入详情失败，数据异常", ShadowToast.getTextOfLatestToast())

        // scanQRCode keeps the callback id, and the scanner's result is sent back to the page as
        // the response to cb_7.
        web.send("scanQRCode", id = "cb_7")
        assertTrue(QrManager.getInstance().onScanned("DEV-42"))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("_handleMessageFromNative({\"responseId\":\"cb_7\",\"responseData\":\"DEV-42\"})"))

        // Reads the intent wrapped in the share chooser: its subject is shareTitle, and its text
        // is shareContent, a newline and url.
        fun shared(data: String) = web.send("share", data).let {
            val send = nextStarted(main)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            send.getStringExtra(Intent.EXTRA_SUBJECT) to send.getStringExtra(Intent.EXTRA_TEXT)
        }
        assertEquals("T" to "C\nhttp://s/", shared("""{"shareTitle":"T","shareContent":"C","url":"http://s/"}"""))
        // With an empty object, default title and text are used, and the text ends with the report
        // tab's URL.
        assertEquals("好睡报告" to "我的健康睡眠报告\n" + menuUrl("report"), shared("{}"))
    }

    @Test
    fun toLoginOutClearsPageStoreCookiesAndTokenThenSplashAsWhenLoggedOut() {
        val shop = "https://wx.partner-shop.example"
        // The cookie is set before the activity starts, so the test can see toLoginOut clear it.
        CookieManager.getInstance().setCookie(shop, "sid=1")
        val main = main()
        val web = main.tab(2).apply { send("toLoginOut") }
        val js = shadowOf(web).lastEvaluatedJavascript.split(";")
        // Each of the three removeItem calls ends with ';', so splitting leaves an empty last
        // element.
        assertEquals(listOf("TOKEN", "primaryUser", "currentUser").map { "localStorage.removeItem('$it')" } + "", js)
        assertNull(CookieManager.getInstance().getCookie(shop))
        assertEquals("", CacheUtil.getToken())
        splash(main)
        assertTrue(main.isFinishing)
        // A new MainActivity, started with the token now cleared, also goes straight to the splash
        // and finishes.
        main().let { splash(it); assertTrue(it.isFinishing) } // logged out now
    }

    @Test
    fun updateDeviceAndBackIndexReloadTheDeviceTab() {
        val main = main()
        main.selectTabIndex(3)
        val device = main.tab(3)
        // Loading about:blank first means the later wait passes only once the device tab has been
        // loaded again with its menu URL.
        device.loadUrl("about:blank")
        main.tab(0).send("updateDevice")
        waitUntil { shadowOf(device).lastLoadedUrl == menuUrl("device") }

        main.tab(0).send("toDetail", """{"url":"http://d/2"}""")
        // Building the detail activity from the intent MainActivity started means backIndex comes
        // from a real WebActivity.
        val detail = Robolectric.buildActivity(WebActivity::class.java, nextStarted(main)).setup().get()
        device.loadUrl("about:blank")
        // backIndex finishes the detail page and reloads the device tab, while MainActivity keeps
        // running.
        detail.view.send("backIndex")
        waitUntil { shadowOf(device).lastLoadedUrl == menuUrl("device") }
        assertTrue(detail.isFinishing)
        assertFalse(main.isFinishing)
    }

    @Test
    fun titleBarGoesBackClosesAndTitlesThePageWhichMayDisableRefresh() {
        // Reads SmartRefreshLayout's private scroll boundary decider by reflection, because that
        // object decides whether a pull may refresh.
        fun canRefresh(a: WebActivity) = (SmartRefreshLayout::class.java.getDeclaredField("mScrollBoundaryDecider")
            .apply { isAccessible = true }.get(a.findViewById(R.id.refreshLayout)) as ScrollBoundaryDecider).canRefresh(null)
        val a = web(WebModel("http://wx.vendor-app.example/1", ""))
        assertTrue(canRefresh(a))
        // Titles longer than ten characters are cut to ten plus "...", so ABCDEFGHIJKL shows as
        // ABCDEFGHIJ....
        a.view.title("ABCDEFGHIJKL")
        assertEquals("ABCDEFGHIJ...", a.bar.title.toString())
        // Receiving this title turns refreshing off for the page.
        a.view.title("商品详情")
        assertFalse(canRefresh(a))
        // With two history entries the first left click goes back inside the WebView; the second
        // finishes the activity.
        listOf("http://p/1", "http://p/2").forEach { shadowOf(a.view).pushEntryToHistory(it) }
        a.bar.leftView.performClick()
        assertEquals(1, shadowOf(a.view).goBackInvocations)
        assertFalse(a.isFinishing)
        a.bar.leftView.performClick()
        assertTrue(a.isFinishing)

        // A title given in the model is kept over the page's title, refresh is off for this page
        // too, and isClose adds a right button that finishes the activity.
        val titled = web(WebModel("http://p/3", "详情", isClose = true))
        titled.view.title("页面")
        assertEquals("详情", titled.bar.title.toString())
        assertFalse(canRefresh(titled))
        titled.bar.rightView.performClick()
        assertTrue(titled.isFinishing)
    }

    @Test
    fun errorPageReloadsOnTapAndHtmlLoadsAsData() {
        val view = web(WebModel("http://p/e", "E")).view
        // onReceivedError reveals an error view that is the last child of the WebView's parent,
        // and tapping it reloads the page.
        shadowOf(view).webViewClient.onReceivedError(view, request("http://p/e"), null)
        val error = (view.parent as ViewGroup).run { getChildAt(childCount - 1) as TextView }
        assertEquals(View.VISIBLE, error.visibility)
        error.performClick()
        assertEquals(1, shadowOf(view).reloadInvocations)

        // With isUrl = false, the model's url field holds HTML, which is loaded through
        // loadDataWithBaseURL.
        val html = web(WebModel("<p>hi</p>", isUrl = false)).view
        assertEquals("<p>hi</p>", shadowOf(html).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun missingWechatOrAlipayAlertsAndPartnerShopIsCleanedUp() {
        val view = web(WebModel("https://wx.partner-shop.example/dealnj/goodsDetail?id=9", "商品")).view
        val client = shadowOf(view).webViewClient
        // A payment link whose app is missing is consumed by the client and shows an alert instead
        // of navigating.
        assertTrue(client.shouldOverrideUrlLoading(view, request("weixin://wap/pay?x=1")))
        assertEquals("未检测到微信客户端，请安装后重试。", alert())
        // checkActivities(true) makes starting an activity with no match fail, so the alipays link
        // finds no app.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(view, request("alipays://platformapi/startapp?x=1")))
        assertEquals("未检测到支付宝客户端，请安装后重试。", alert())
        // Once the WeChat package is installed, the weixin link is no longer consumed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertFalse(client.shouldOverrideUrlLoading(view, request("weixin://wap/pay?x=2")))

        // Drawing the partner-shop page schedules hideOther, which runs after 500 ms of looper
        // time and not at 499.
        view.draw(Canvas())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertNull(shadowOf(view).lastEvaluatedJavascript)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("javascript:hideOther();", shadowOf(view).lastEvaluatedJavascript)
    }
}
