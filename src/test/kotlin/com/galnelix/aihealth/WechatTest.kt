/*
 * Plays WeChat's side of login, payment and mini-program launches. wechatAuth hands a SendAuth
 * response to WXEntryActivity, payResult hands a PayResp to WXPayEntryActivity, and bridgePage
 * with send lets a WebActivity page call toPayWX or toMinApp through its bridge. Login goes to
 * StubServer, and the tests read its console lines to see what arrived. The pay test wraps the
 * app's wechatApi in a recording proxy, and answer builds the exact JavaScript the bridge should
 * run with each result.
 */
package com.galnelix.aihealth

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.CheckBox
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.login.LoginPwdActivity
import com.galnelix.aihealth.ui.login.LoginViewModel
import com.galnelix.aihealth.ui.register.RegisterActivity
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.ui.web.ZWYWebView
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.wxapi.WXEntryActivity
import com.galnelix.aihealth.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** WeChat login, pay and mini program; WeChat's side (its responses) is played by the test. */
@RunWith(RobolectricTestRunner::class)
class WechatTest {
    /**
     * Set for each test instance, so every test points the app at StubServer before its activities
     * start.
     */
    private val server = StubServer.use()

    @Before
    fun consented() {
        WooApp.instance().initSDK()
    }

    /** WeChat hands its auth result to WXEntryActivity; returns the activity. */
    private fun wechatAuth(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // The code goes into the response as WeChat would return it; an empty code or a non-OK
        // errCode drives the failure paths.
        activity.onResp(SendAuth.Resp().apply { this.errCode = errCode; this.code = code })
        return activity
    }

    /** A web page with the bridge; [send] delivers the page's message through the WebView's client. */
    private fun bridgePage(): ZWYWebView {
        // The page URL is on StubServer, so the page loads like a normal app page.
        val intent = android.content.Intent(WooApp.instance(), WebActivity::class.java)
            .putExtra("KEY_WEB_MODEL", WebModel("${server.url}shop/pay", "商城"))
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        return web.findViewById<ViewGroup>(R.id.webContent).findWebView() as ZWYWebView
    }

    private fun ZWYWebView.send(handler: String, callbackId: String, json: String) {
        val url = "yy://$handler/$callbackId?data=" + URLEncoder.encode(json, "UTF-8")
        // Every getter of this anonymous request returns a value of the right type, so any of them
        // may be read.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Each bridge URL must be consumed by the client, so shouldOverrideUrlLoading has to
        // return true.
        assertTrue(shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request))
    }

    private fun payResult(errCode: Int) {
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        activity.onResp(PayResp().apply { this.errCode = errCode })
        // For each code used here, the pay entry activity finishes after handling the response.
        assertTrue(activity.isFinishing)
    }

    /**
     * The response data is itself a JSON string, so its quotes are escaped inside the outer JSON,
     * giving responseData "{\"status\":true,\"message\":\"...\"}".
     */
    private fun answer(id: String, status: Boolean, message: String) =
        "javascript:WebViewJavascriptBridge._handleMessageFromNative({\"responseId\":\"$id\"," +
            "\"responseData\":\"{\\\"status\\\":$status,\\\"message\\\":\\\"$message\\\"}\"})"

    @Test
    fun wechatButtonNeedsTheAgreementAndTheWechatApp() {
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        // The first click, with the agreement unchecked, only shows a toast; after checking it,
        // the click reaches the check for the installed app, which fails here.
        activity.findViewById<android.view.View>(R.id.btnLoginWechat).performClick()
        assertEquals("请同意条款", toast())
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.findViewById<android.view.View>(R.id.btnLoginWechat).performClick()
        assertEquals("您还未安装微信客户端！", toast())
    }

    @Test
    fun unknownWechatUserRegistersThenLogsIn() {
        // A code made unique by the time gives a user the server does not know, so the first login
        // ends in registration, and the server's unionId "union-"+code is kept on the shared
        // LoginViewModel.
        val name = "wx" + System.nanoTime()
        val first = wechatAuth(name)
        assertTrue(first.isFinishing)
        waitUntil { toast() == "微信账号未注册" }
        assertEquals(RegisterActivity::class.java.name, nextStarted(first)!!.component!!.className)
        assertEquals("union-$name", LoginViewModel.shared().unionId)

        val phone = newPhone()
        // Registers a phone bound to that unionId; the second code starts with the same name, and
        // the test expects it to log that phone in.
        server.registerAccount(phone, "secret", LoginViewModel.shared().unionId)
        // Clearing the stored phone shows that the login itself writes it back.
        CacheUtil.setPhone("")
        val since = server.lines.size
        val second = wechatAuth("$name#2")
        waitUntil { toast() == "微信登录成功" }
        assertEquals(MainActivity::class.java.name, nextStarted(second)!!.component!!.className)
        assertEquals(phone, CacheUtil.getPhone())
        assertTrue(CacheUtil.isLogin())
        // The server logs the login together with the push registration id, which shows the app
        // sends it.
        assertEquals("LOGIN $phone regId=${WooApp.instance().pushRegId}", server.awaitNew("LOGIN", since))
    }

    @Test
    fun refusedAuthOnlyClosesAndABadCodeOrNoAnswerShowsTheError() {
        val since = server.lines.size
        // A denied auth only closes the activity: the refused code never reaches the server's
        // lines and no activity starts.
        val refused = wechatAuth("refused${System.nanoTime()}", BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertTrue(refused.isFinishing)
        // An empty code does reach the server, and the server's error message is shown as a toast.
        val bad = wechatAuth("")
        waitUntil { toast() == "invalid code" }
        assertTrue(server.lines.drop(since).none { it.contains("refused") })
        assertNull(nextStarted(refused))
        assertNull(nextStarted(bad))

        // Against a closed port the request fails and the toast shows the connection error with
        // that port; finally points the app back at StubServer.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("aihealth.server", "http://127.0.0.1:$closed/")
        try {
            wechatAuth("code${System.nanoTime()}")
            waitUntil { toast()?.contains(":$closed") == true }
        } finally {
            StubServer.use()
        }
    }

    @Test
    fun payFromThePageReportsItsResultOnce() {
        val app = WooApp.instance()
        val real = app.wechatApi
        val sent = mutableListOf<BaseReq>()
        // The proxy records each sendReq argument and passes every call on to the real api
        // unchanged.
        app.wechatApi = java.lang.reflect.Proxy.newProxyInstance(
            IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)
        ) { _, method, args ->
            if (method.name == "sendReq") sent += args[0] as BaseReq
            method.invoke(real, *(args ?: emptyArray()))
        } as IWXAPI
        val webView = bridgePage()
        // The JSON fields map to PayReq: package becomes prepayId, timestamp becomes timeStamp and
        // paySign becomes sign.
        val order = """{"appId":"wxapp","partnerId":"1900000109","package":"wx-prepay-1",""" +
            """"nonceStr":"n0nce","timestamp":"1700000000","paySign":"c2lnbg=="}"""
        webView.send("toPayWX", "cb_1", order)
        val req = sent.single() as PayReq
        assertTrue(req.checkArgs())
        assertEquals(listOf("wxapp", "1900000109", "wx-prepay-1", "n0nce", "1700000000", "c2lnbg=="),
            listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.sign))

        // The first result answers cb_1 with success; a second result with no payment waiting
        // leaves the page's last script as it was, so each payment is reported once.
        payResult(BaseResp.ErrCode.ERR_OK)
        assertEquals(answer("cb_1", true, "支付成功"), shadowOf(webView).lastEvaluatedJavascript)
        payResult(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals(answer("cb_1", true, "支付成功"), shadowOf(webView).lastEvaluatedJavascript)

        webView.send("toPayWX", "cb_2", order)
        // A cancelled payment and a failed one each answer with status false and their own
        // message.
        payResult(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals(answer("cb_2", false, "取消支付"), shadowOf(webView).lastEvaluatedJavascript)
        webView.send("toPayWX", "cb_3", order)
        payResult(BaseResp.ErrCode.ERR_COMM)
        assertEquals(answer("cb_3", false, "支付失败"), shadowOf(webView).lastEvaluatedJavascript)

        // An order without the package field and data that is not JSON send no PayReq, so the
        // count stays at the three valid orders.
        webView.send("toPayWX", "cb_4", order.replace("\"package\"", "\"prepay\""))
        webView.send("toPayWX", "cb_5", "order")
        assertEquals(3, sent.size)
    }

    @Test
    fun miniProgramFromThePageNeedsTheWechatApp() {
        // With no WeChat app installed, toMinApp only shows a toast.
        bridgePage().send("toMinApp", "", """{"userName":"gh_0123456789ab","path":"pages/index"}""")
        assertEquals("请先安装微信客户端后，再重试！", toast())
    }
}
