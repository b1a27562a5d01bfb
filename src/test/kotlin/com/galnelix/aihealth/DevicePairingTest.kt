/*
 * Tests device Wi-Fi pairing end to end under Robolectric. It covers the device tab's menu opening
 * the Flutter pairing page, and the page's init, start, stop and getWifiName calls, sent as
 * flutterToNative events and answered as nativeToFlutter events. TuyaCloud and the recorded
 * FlutterBoost events are reset before each test, and cloud seeds one account, two homes and a
 * router. Tuya types pair over BLE or AP, while sleep pairs through hotspot posts that StubServer
 * logs.
 */
package com.galnelix.aihealth

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import com.galnelix.aihealth.data.model.HomeModel
import com.galnelix.aihealth.flutter.TransparencyPageActivity
import com.galnelix.aihealth.ui.device.DeviceFragment
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.util.WifiUtils
import com.hjq.bar.TitleBar
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.tuya.smart.home.sdk.TuyaCloud
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowWifiInfo

/** Device Wi-Fi pairing: the device tab's menu and the Flutter page's calls (Tuya BLE / AP, sleep hotspot). */
@RunWith(RobolectricTestRunner::class)
class DevicePairingTest {
    private val server = StubServer.use()
    /**
     * The same FlutterBoost singleton the app sends through, so eventsToFlutter records every
     * (key, map) pair ZWYFlutterManger sends.
     */
    private val boost = FlutterBoost.instance()

    @Before
    fun consented() {
        TuyaCloud.reset()
        boost.clearEventsToFlutter()
        WooApp.instance().initSDK()
    }

    /**
     * Every call carries all keys, with maxTime fixed at 60, and type is sent under deviceType.
     */
    private fun page(method: String, type: String = "", ssid: String = "", password: String = "") =
        boost.sendEventToNative(
            "flutterToNative",
            mapOf("method" to method, "deviceType" to type, "ssid" to ssid, "password" to password, "maxTime" to 60)
        )

    /** Waits for the app's next [event] to the page and returns it (then forgets the events). */
    private fun await(event: String): Map<String, Any?> {
        // The clear forgets every recorded event, not only the matched one, so callers await each
        // event right after the call that causes it.
        waitUntil { boost.eventsToFlutter.any { it.second["event"] == event } }
        val found = boost.eventsToFlutter.first { it.second["event"] == event }
        assertEquals("nativeToFlutter", found.first)
        boost.clearEventsToFlutter()
        return found.second
    }

    /**
     * The other home is added first, e.g. cloud(41) adds 42 and then 41, so the tests show that
     * the home named zwy is chosen, not the first one.
     */
    private fun cloud(homeId: Long) = TuyaCloud.apply {
        addAccount("86", "13900000000", "YOUR_PASSWORD")
        addHome("13900000000", homeId + 1, "other")
        addHome("13900000000", homeId, "zwy")
        addRouter("home-wifi", "wifi-pass")
    }

    @Test
    fun deviceTabMenuOpensThePairingPageForEachDeviceAndTheWifiNameGoesToIt() {
        CacheUtil.setToken("token")
        CacheUtil.setPhone(newPhone())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 3 is expected to show DeviceFragment. Its view and toolbar appear later, so both
        // are awaited.
        main.selectTabIndex(3)
        waitUntil { main.supportFragmentManager.fragments.any { it is DeviceFragment && it.view != null } }
        val device = main.supportFragmentManager.fragments.first { it is DeviceFragment }
        waitUntil { device.view!!.findViewById<TitleBar>(R.id.toolbar) != null }
        val bar = device.view!!.findViewById<TitleBar>(R.id.toolbar)
        assertEquals("配网", bar.rightTitle.toString())
        bar.rightView.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(menu).isShowing)
        // Menu items are checked in this order. Each must open tuyaConfigWifiStep1 in
        // TransparencyPageActivity with {deviceType=type} under data.
        val types = listOf("healthBed", "assessment", "fat", "sleep")
        for (i in types.indices) {
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(i))
            val intent = nextStarted(main)!!
            assertEquals(TransparencyPageActivity::class.java.name, intent.component!!.className)
            assertEquals("tuyaConfigWifiStep1", intent.getStringExtra(FlutterBoostActivity.EXTRA_URL))
            assertEquals("transparent", intent.getStringExtra(FlutterBoostActivity.EXTRA_BACKGROUND_MODE))
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val params = intent.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAMS) as Map<String, Any?>
            assertEquals(mapOf("deviceType" to types[i]), params["data"])
            // Only the last item, sleep, goes on to open the page and test the Wi-Fi name and
            // watching.
            if (i < types.size - 1) continue

            Robolectric.buildActivity(TransparencyPageActivity::class.java, intent).setup()
            val app = main.application
            // The permissions are granted and a COMPLETED connection to home-wifi is set before
            // the page asks for the Wi-Fi name.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID("home-wifi")
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
            shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
            page("getWifiName")
            assertEquals(mapOf("ssid" to "home-wifi"), await("getWifiName")["data"])

            // watching Wi-Fi changes can be stopped, which releases the network callback
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            var seen = false
            // The callback runs once an active Wi-Fi network is reported. dispose must leave no
            // network callback registered.
            val watch = WifiUtils.onWifiChange(main) { seen = true }
            waitUntil { seen }
            watch.dispose()
            waitUntil { connectivity.networkCallbacks.isEmpty() }
        }
    }

    @Test
    fun healthBedLogsInSavesTheZwyHomeAndPairsTheScannedDeviceOverBle() {
        // start before any init fails with 未初始化homeId. init before the cloud has an account fails
        // with 登录失败！.
        page("start", "healthBed", "home-wifi", "wifi-pass")
        assertEquals("未初始化homeId", await("configTYWifi")["error"])
        page("init", "healthBed")
        assertEquals("登录失败！", await("configTYWifi")["error"])

        // With the account and homes seeded, init must store home 41 in HomeModel.currentHome.
        cloud(41).addBleDevice("uuid-1", "bed-1", "健康床垫")
        page("init", "healthBed")
        waitUntil { HomeModel.currentHome == 41L }
        // A wrong router password reports status -1 with 配网失败！ and no data.
        page("start", "healthBed", "home-wifi", "wrong")
        assertEquals(mapOf("event" to "configTYWifi", "status" to -1, "error" to "配网失败！"), await("configTYWifi"))
        page("start", "healthBed", "home-wifi", "wifi-pass")
        // Success reports status 0 with the device id and name, and home 41 then holds that
        // device.
        assertEquals(mapOf("id" to "bed-1", "name" to "健康床垫"), await("configTYWifi").also { assertEquals(0, it["status"]) }["data"])
        assertEquals("bed-1", TuyaCloud.devicesInHome(41).single().devId)

        // A second device is available, but stop ends the scan. No event follows and home 41 still
        // holds one device.
        TuyaCloud.addBleDevice("uuid-2", "bed-2", "健康床垫2")
        page("start", "healthBed", "home-wifi", "wifi-pass")
        page("stop", "healthBed")
        waitUntil { !TuyaCloud.isScanning }
        // Idling runs any posted work, so a late event would be recorded before the empty check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(boost.eventsToFlutter.isEmpty())
        assertEquals(1, TuyaCloud.devicesInHome(41).size)
    }

    @Test
    fun fatGetsTheTokenPairsOverApAndRefusesToStartWithoutAToken() {
        // fat pairs over AP. init reports configTYWifiInitCallback with status 0 and stores home
        // 51.
        cloud(51).addApDevice("fat-1", "体脂秤")
        page("init", "fat")
        assertEquals(0, await("configTYWifiInitCallback")["status"])
        assertEquals(51L, HomeModel.currentHome)
        page("start", "fat", "home-wifi", "wifi-pass")
        val done = await("configTYWifi")
        assertEquals(0, done["status"])
        assertEquals(mapOf("id" to "fat-1", "name" to "体脂秤"), done["data"])

        TuyaCloud.addApDevice("fat-2", "体脂秤2")
        page("start", "fat", "home-wifi", "wifi-pass")
        page("stop", "fat")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(boost.eventsToFlutter.isEmpty())

        // a saved home skips login; its token is refused, and start must not use the old one
        HomeModel.currentHome = 999
        page("init", "fat")
        assertEquals(-1, await("configTYWifiInitCallback")["status"])
        assertEquals(999L, HomeModel.currentHome)
        page("start", "fat", "home-wifi", "wifi-pass")
        assertEquals("token为空", await("configTYWifi")["error"])
    }

    /**
     * Runs one sleep pairing and encodes the new HOTSPOT lines as letters: M for a line without
     * this ssid, W while restarts still equals the count before this run, R once it has changed.
     */
    private fun hotspotRun(ssid: String): String {
        val since = server.lines.size
        page("init", "sleep")
        page("start", "sleep", ssid, "pw-$ssid")
        val done = await("configTYWifi")
        assertEquals(mapOf("event" to "configTYWifi", "status" to 0, "data" to emptyMap<String, Any>()), done)
        // before is the restarts value of the last earlier HOTSPOT line, or 0 when there is none,
        // e.g. a line ending restarts=2 gives 2.
        val before = server.lines.take(since).lastOrNull { it.startsWith("HOTSPOT") }?.substringAfter("restarts=") ?: "0"
        return server.lines.drop(since).filter { it.startsWith("HOTSPOT") }.joinToString("") {
            when {
                // The trailing space stops a shorter name from matching a longer one, e.g.
                // ssid=bedroom-1 followed by a space is not found in ssid=bedroom-1-again.
                !it.contains("ssid=$ssid ") -> "M"
                it.endsWith("restarts=$before") -> "W"
                else -> "R"
            }
        }
    }

    @Test
    fun sleepDeviceIsPairedThroughItsHotspotAndAnUnreachableDeviceFails() {
        // The nanoTime suffix keeps the SSID different from any earlier run against the same
        // server.
        val ssid = "bedroom-" + System.nanoTime()
        // MMMMWWWR means four lines before the ssid is sent, three with it but no restart yet,
        // then one after a restart.
        assertEquals("MMMMWWWR", hotspotRun(ssid))
        // The server's hotspot state must hold the configured SSID and its password.
        val state = java.net.URL("${server.url}state/hotspot").readText()
        assertTrue(state, state.contains("\"configuredSsid\":\"$ssid\"") && state.contains("\"password\":\"pw-$ssid\""))

        // Binding port 0 and closing the socket at once yields a port that nothing listens on. The
        // property then points at it so the hotspot cannot be reached.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("aihealth.server", "http://127.0.0.1:$closed/")
        try {
            page("start", "sleep", ssid, "pw")
            assertEquals(mapOf("event" to "configTYWifi", "status" to -1, "error" to "配网错误，请重新开始"), await("configTYWifi"))
        } finally {
            // Runs even when the assertion above fails, so later pairing goes back through
            // StubServer.
            StubServer.use()
        }
        // A second run with a new SSID shows that pairing still works after the failed attempt.
        assertEquals("MMMMWWWR", hotspotRun("$ssid-again"))
    }
}
