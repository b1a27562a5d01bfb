/*
 * Drives WelcomeActivity under Robolectric through its first-run flow: the privacy dialog's exit
 * and enter buttons and its agreement links, then the three-page guide, then the hand-off to
 * SplashActivity. SplashActivity routes to LoginPwdActivity or MainActivity depending on the
 * cached token and phone. Each test builds its own activities and reads what they started through
 * nextStarted. The third test relies on the order of its steps, because the saved privacy flag and
 * first-launch mark are what should make its last WelcomeActivity skip both the dialog and the
 * guide.
 */
package com.galnelix.aihealth

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.login.LoginPwdActivity
import com.galnelix.aihealth.ui.splash.SplashActivity
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.ui.welcome.WelcomeActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.util.SPUtil
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Privacy dialog, guide and splash routing, from the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class WelcomeFlowTest {

    @Test
    fun declineClosesAndSavesNothing() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The privacy dialog is shown during setup(), so it is already the latest dialog here.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("false", SPUtil.get(activity, "zwy_privacy", false).toString())
    }

    @Test
    fun privacyLinksOpenTheAgreementPages() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val tips = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_privacy_tips)
        // The spans come back in text order, so urls[0] is the user agreement link and urls[1] the
        // privacy one.
        val spans = (tips.text as Spanned).getSpans(0, tips.text.length, ClickableSpan::class.java)
        val urls = spans.map {
            it.onClick(tips)
            // nextStarted removes the intent from Robolectric's queue, so each click is matched
            // with the WebActivity intent that this click started.
            val intent = nextStarted(activity)!!
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            intent.getParcelableExtra<WebModel>("KEY_WEB_MODEL")!!.url
        }
        assertTrue(urls[0].endsWith("registerAgree?type=APP_AGREE_USER"))
        assertTrue(urls[1].endsWith("registerAgree?type=APP_AGREE_PRAVACY"))
    }

    @Test
    fun acceptShowsTheGuideStartGoesToSplashAndLaterStartsSkipBoth() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_enter).performClick()
        assertEquals(true, SPUtil.get(activity, "zwy_privacy", false))
        // Waits for WooApp's pushRegId to be filled in after accepting, so the guide steps below
        // do not race that work.
        waitUntil { WooApp.instance().pushRegId.isNotEmpty() }

        val pager = activity.findViewById<BannerViewPager<Int>>(R.id.viewpager)
        assertEquals(3, pager.data.size)
        val next = activity.findViewById<View>(R.id.btnNext)
        val start = activity.findViewById<View>(R.id.btnStart)
        // Two clicks move the guide from page 0 to page 2, the last of the three pages; waitUntil
        // idles the main looper until the pager settles there.
        next.performClick()
        next.performClick()
        waitUntil { pager.currentItem == 2 }
        // On the last page the start button replaces the next button.
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals(View.GONE, next.visibility)
        start.performClick()
        assertEquals(true, CacheUtil.isNotFirstLaunch())
        val splash = nextStarted(activity)!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)

        // splash routing: logged out -> password login, logged in -> main screen
        val loggedOut = Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get()
        assertEquals(LoginPwdActivity::class.java.name, nextStarted(loggedOut)!!.component!!.className)
        // Both the token and the phone are set before a second splash is built, and that splash
        // should then route to MainActivity.
        CacheUtil.setToken("token")
        CacheUtil.setPhone("13800000000")
        val loggedIn = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted(loggedIn)!!.component!!.className)

        // a later start shows neither the dialog nor the guide
        val shown = ShadowDialog.getShownDialogs().size
        val later = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(SplashActivity::class.java.name, nextStarted(later)!!.component!!.className)
        assertTrue(later.isFinishing)
        assertFalse(activity.findViewById<View>(R.id.startLogo).visibility == View.VISIBLE)
    }
}
