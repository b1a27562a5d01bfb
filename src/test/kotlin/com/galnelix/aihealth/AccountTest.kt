/*
 * Drives the login, SMS login, register and password reset screens under Robolectric against
 * StubServer. The tests read captcha and SMS codes from the server's log lines, and check toasts,
 * started activities and CacheUtil state. Each test takes a fresh phone from newPhone so that
 * accounts don't collide. Helpers type into TextInputLayouts, click views, and confirm a stored
 * password by logging in directly over HTTP with its MD5.
 */
package com.galnelix.aihealth

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.login.LoginPwdActivity
import com.galnelix.aihealth.ui.login.LoginSmsActivity
import com.galnelix.aihealth.ui.login.LoginViewModel
import com.galnelix.aihealth.ui.password.PwdResetActivity
import com.galnelix.aihealth.ui.register.RegisterActivity
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.widget.LoadingDialog
import com.google.android.material.textfield.TextInputLayout
import com.tamsiree.rxkit.RxTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * lines is the server's log, read by index. Every wait records lines.size first, so only lines
     * written after that point can match.
     */
    private val server = StubServer.use()

    @Before
    fun consented() {
        // Runs WooApp's SDK setup before each test builds a screen.
        WooApp.instance().initSDK()
    }

    /**
     * editText!! fails at once if the layout has no EditText child.
     */
    private fun Activity.type(id: Int, text: String) =
        findViewById<TextInputLayout>(id).editText!!.setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Opens [screen], types [phone], the captcha the server drew and the SMS code it sent. */
    private fun <A : Activity> openWithSmsCode(screen: Class<A>, phone: String): A {
        // Taking the log size before the screen opens keeps a captcha or SMS from an earlier test
        // from matching.
        val since = server.lines.size
        val activity = Robolectric.buildActivity(screen).setup().get()
        // The captcha is the third space-separated word of the new CAPTCHA line that awaitNew
        // returns.
        val captcha = server.awaitNew("CAPTCHA", since).split(" ")[2]
        activity.type(R.id.textFieldPhone, phone)
        activity.type(R.id.textFieldIvSms, captcha)
        // Requesting the SMS needs the captcha typed above. The code is then the third word of the
        // new SMS line for this phone.
        activity.click(R.id.btnSmsGet)
        activity.type(R.id.textFieldPhoneSms, server.awaitNew("SMS $phone", since).split(" ")[2])
        return activity
    }

    /** The server takes [password]'s MD5 for [phone], as the app sends it. */
    private fun assertLoginAccepted(phone: String, password: String) {
        // Posts the login straight to the server, bypassing the app, so the check depends only on
        // what the server stored.
        val login = post(
            "${server.url}health-system/health-system/api/member/user/login",
            """{"loginType":"account","account":"$phone","password":"${RxTool.Md5(password)}"}"""
        )
        // The response body is used as the assertion message, so a failure shows what the server
        // answered.
        assertTrue(login, login.contains("\"code\":200"))
    }

    @Test
    fun passwordLoginChecksFieldsShowsFailuresAndCachesTheLogin() {
        val phone = newPhone()
        server.registerAccount(phone, "secret1")
        // The cached phone is expected to prefill the phone field. The cached wrong password is
        // later expected to be overwritten by the successful one.
        CacheUtil.setPhone(phone)
        CacheUtil.setPwd("wrong")
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        assertEquals(phone, activity.findViewById<TextInputLayout>(R.id.textFieldPhone).editText!!.text.toString())

        // The agreement box, an empty phone and an empty password are checked in that order, each
        // with its own toast, before any request is sent.
        activity.click(R.id.btnLoginPwd)
        assertEquals("请同意条款", toast())
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.type(R.id.textFieldPhone, "")
        activity.click(R.id.btnLoginPwd)
        assertEquals("请输入手机号码", toast())
        activity.type(R.id.textFieldPhone, phone)
        activity.type(R.id.textFieldPwd, "")
        activity.click(R.id.btnLoginPwd)
        assertEquals("请输入密码", toast())

        activity.type(R.id.textFieldPwd, "wrong")
        activity.click(R.id.btnLoginPwd)
        // A LoadingDialog shows while the request runs. Waiting for it to close means the failure
        // toast is already the latest one.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        waitUntil { !loading.isShowing }
        assertEquals("登录失败账号或密码错误", toast())

        activity.type(R.id.textFieldPwd, "secret1")
        // The log size is taken just before this click, so awaitNew matches this login and not the
        // earlier failed attempt.
        val since = server.lines.size
        activity.click(R.id.btnLoginPwd)
        waitUntil { activity.isFinishing }
        // Success finishes the screen, starts MainActivity, and replaces the cached password.
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertEquals("secret1", CacheUtil.getPwd())
        assertTrue(CacheUtil.isLogin())
        // The server logs the push registration id that was sent with the login.
        assertEquals("LOGIN $phone regId=${WooApp.instance().pushRegId}", server.awaitNew("LOGIN", since))
    }

    @Test
    fun loginLinksOpenSmsLoginRegisterResetAndTheAgreements() {
        val activity = Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get()
        val links = mapOf(
            R.id.btnLoginSms to LoginSmsActivity::class.java,
            R.id.tvRegister to RegisterActivity::class.java,
            R.id.tvPwdForget to PwdResetActivity::class.java,
        )
        // nextStarted is read after every click, so each started intent is matched to its own
        // link.
        links.forEach { (id, target) ->
            activity.click(id)
            assertEquals(target.name, nextStarted(activity)!!.component!!.className)
        }
        // Both agreement links pass a WebModel under KEY_WEB_MODEL. The privacy one is also opened
        // in WebActivity, to check that its WebView loads that URL.
        activity.click(R.id.tvServiceAgreement)
        val service = nextStarted(activity)!!
        assertEquals("用户服务协议", service.getParcelableExtra<WebModel>("KEY_WEB_MODEL")!!.title)
        activity.click(R.id.tvPrivacyAgreement)
        val privacy = nextStarted(activity)!!
        val web = Robolectric.buildActivity(WebActivity::class.java, privacy).setup().get()
        val model = privacy.getParcelableExtra<WebModel>("KEY_WEB_MODEL")!!
        assertEquals("隐私政策", model.title)
        val webView = web.findViewById<android.view.ViewGroup>(R.id.webContent).findWebView()
        assertEquals(model.url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun smsLoginUsesTheCaptchaCountsDownAndLogsIn() {
        val phone = newPhone()
        server.registerAccount(phone, "secret2")
        val activity = openWithSmsCode(LoginSmsActivity::class.java, phone)
        val button = activity.findViewById<Button>(R.id.btnSmsGet)
        // After the code is requested, the button disables itself and shows a countdown that ends
        // in 秒重发.
        waitUntil { !button.isEnabled }
        assertTrue(button.text.endsWith("秒重发"))

        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.click(R.id.btnLoginSms)
        // Waits on CacheUtil.isLogin because the SMS login completes asynchronously.
        waitUntil { CacheUtil.isLogin() }
        assertEquals(phone, CacheUtil.getPhone())
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun registerChecksThePasswordsBindsTheUnionIdAndGoesBack() {
        // A unionId set before registering is sent with the registration and is expected to be
        // empty afterwards.
        LoginViewModel.shared().unionId = "union-reg"
        val phone = newPhone()
        val since = server.lines.size
        val activity = openWithSmsCode(RegisterActivity::class.java, phone)
        activity.type(R.id.textFieldPwd, "secret3")
        // Mismatched passwords are rejected with a toast, and REGISTER is awaited only after the
        // matching retry.
        activity.type(R.id.textFieldPwdAgain, "secret4")
        activity.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        activity.click(R.id.btnRegister)
        assertEquals("两次密码输入不一致", toast())
        activity.type(R.id.textFieldPwdAgain, "secret3")
        activity.click(R.id.btnRegister)
        waitUntil { activity.isFinishing }
        assertEquals("REGISTER $phone unionId=union-reg", server.awaitNew("REGISTER", since))
        assertEquals("", LoginViewModel.shared().unionId)
        // Logging in with the new password proves the server stored it.
        assertLoginAccepted(phone, "secret3")
    }

    @Test
    fun passwordResetSetsTheNewMd5PasswordAndCloses() {
        val phone = newPhone()
        server.registerAccount(phone, "old-secret")
        val activity = openWithSmsCode(PwdResetActivity::class.java, phone)
        // With no password typed, reset stops at the empty-password toast.
        activity.click(R.id.btnPwdReset)
        assertEquals("请输入密码", toast())
        activity.type(R.id.textFieldPwd, "new-secret")
        activity.click(R.id.btnPwdReset)
        waitUntil { activity.isFinishing }
        assertLoginAccepted(phone, "new-secret")
        // The SMS button is still disabled by its countdown when the screen finishes.
        assertFalse(activity.findViewById<Button>(R.id.btnSmsGet).isEnabled)
    }
}
