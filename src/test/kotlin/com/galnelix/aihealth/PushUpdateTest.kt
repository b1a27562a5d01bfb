/*
 * Covers three things MainActivity does in the logged-in state set by loggedIn: opening the URL a
 * tapped push carries, prompting once when notifications are off, and offering and downloading the
 * release StubServer describes. openedUrl checks that a started intent targets WebActivity and
 * returns its WebModel's url, so each push case is one intent in and one URL out. Dialogs, started
 * intents and the download are read through Robolectric shadows and DownloadManager.
 */
package com.galnelix.aihealth

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.azhon.appupdate.manager.DownloadManager
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.ui.welcome.WelcomeActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.util.SPUtil
import com.mob.pushsdk.MobPushNotifyMessage
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNotificationManager

/** Push taps, the notification prompt and the app update. */
@RunWith(RobolectricTestRunner::class)
class PushUpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun loggedIn() {
        StubServer.use()
        WooApp.instance().initSDK()
        CacheUtil.setToken("token")
        CacheUtil.setPhone("13800000000")
    }

    /**
     * Null means no activity was started; any intent that was started must target WebActivity.
     */
    private fun openedUrl(intent: Intent?): String? {
        if (intent == null) return null
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return intent.getParcelableExtra<WebModel>("KEY_WEB_MODEL")!!.url
    }

    @Test
    fun tappedNotificationsOpenTheirUrlWhenLoggedIn() {
        // cold: the launcher keeps the push, the main screen opens it
        SPUtil.put(app, "zwy_privacy", true)
        // Consent and the not-first flag are set so that WelcomeActivity goes on to start the
        // splash.
        CacheUtil.setNotFirst()
        val push = Intent(app, WelcomeActivity::class.java).putExtra("url", "health.example/report/1")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, push).setup().get()
        // Taking the splash intent here leaves the WebActivity intent as the next one started.
        nextStarted(welcome) // the splash
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertEquals("http://health.example/report/1", openedUrl(nextStarted(main)))
        assertNull(WelcomeActivity.intentExtras)

        // warm: pushData JSON, a MobPush message, a vendor channel's pluginExtra
        controller.newIntent(Intent().putExtra("pushData", """{"url":"https://health.example/a"}"""))
        // An https URL is kept as it is.
        assertEquals("https://health.example/a", openedUrl(nextStarted(main)))
        val message = MobPushNotifyMessage().apply { extrasMap = hashMapOf("url" to "health.example/b") }
        controller.newIntent(Intent().putExtra("msg", message))
        assertEquals("http://health.example/b", openedUrl(nextStarted(main)))
        controller.newIntent(Intent().putExtra("pluginExtra", """{"url":"https://health.example/c"}"""))
        assertEquals("https://health.example/c", openedUrl(nextStarted(main)))

        // With an empty token, a push opens nothing.
        CacheUtil.setToken("")
        controller.newIntent(Intent().putExtra("url", "health.example/d"))
        assertNull(openedUrl(nextStarted(main)))
    }

    /**
     * Only AlertDialogs with exactly this message count, so other dialogs, such as the update
     * offer, are ignored.
     */
    private fun prompts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { shadowOf(it).message == "您没有开启通知，无法在APP关闭的情况下收到告警消息" }

    @Test
    fun notificationPromptShowsOnceAndOpensTheSettings() {
        // Notifications are reported as off, so MainActivity shows the prompt when it starts.
        Shadow.extract<ShadowNotificationManager>(app.getSystemService(NotificationManager::class.java))
            .setNotificationsEnabled(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = prompts().single()
        // The negative button opens the app's notification settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted(main)!!.action)

        // A second MainActivity shows no new prompt, so the total stays at one.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, prompts().size)

        // without a notification settings screen, the app details screen of this package opens
        val details = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        // An activity is registered for APPLICATION_DETAILS_SETTINGS with the package scheme, and
        // checkActivities is turned on; openNotificationSettings then opens that screen with the
        // data package:<name>.
        shadowOf(app.packageManager).addActivityIfNotPresent(details)
        shadowOf(app.packageManager).addIntentFilterForActivity(details,
            IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("package")
            })
        shadowOf(app).checkActivities(true)
        main.openNotificationSettings()
        assertEquals("package:${app.packageName}", nextStarted(main)!!.dataString)
    }

    @Test
    fun updateOffersTheNewerReleaseAndDownloadsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = DownloadManager.getInstance(main)
        // The update check reads the release.properties StubServer serves, which offers 3.5.0;
        // waitUntil runs the looper until the dialog shows.
        waitUntil { manager.dialog?.isShowing == true }
        val dialog = shadowOf(manager.dialog)
        assertTrue(dialog.title.contains("3.5.0"))
        // The paragraph tags of updateContent are removed, so the message begins with both items
        // run together.
        assertTrue(dialog.message.toString(), dialog.message.startsWith("1. 修复已知问题2. 优化配网"))
        manager.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // awaitDownload is polled with short waits inside waitUntil, so the main looper keeps
        // running between tries.
        waitUntil { manager.awaitDownload(10, TimeUnit.MILLISECONDS) }
        // The downloaded file must match the 2048-byte apk byte for byte.
        assertArrayEquals(StubServer.releaseApk.readBytes(), manager.downloadedFile!!.readBytes())
    }
}
