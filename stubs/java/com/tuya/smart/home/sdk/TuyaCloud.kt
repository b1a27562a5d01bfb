// Stands in for the Tuya cloud and the devices near the phone (behind com.tuya.smart.home.sdk.TuyaHomeSdk):
// an in-memory cloud that a test or run sets up. Every callback is posted to the main Looper, in order.
package com.tuya.smart.home.sdk

import android.os.Handler
import android.os.Looper
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener
import com.tuya.smart.android.ble.api.LeScanResponse
import com.tuya.smart.android.ble.api.ScanDeviceBean
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.sdk.api.ITuyaActivator
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum

object TuyaCloud {
    private class Account(val countryCode: String, val phone: String, val password: String)
    private class Home(val owner: String, val bean: HomeBean)

    private val accounts = HashMap<String, Account>()
    private val homes = LinkedHashMap<Long, Home>()
    private val routers = HashMap<String, String>()
    private val nearbyBle = LinkedHashMap<String, DeviceBean>()
    private val nearbyAp = ArrayList<DeviceBean>()
    private val paired = LinkedHashMap<Long, MutableList<DeviceBean>>()
    private val tokens = HashMap<String, Long>()
    private val pendingBleConfigs = HashMap<Int, String?>()
    private var tokenCount = 0
    private var bleConfigCount = 0
    private var scanGeneration = 0
    private var epoch = 0

    /** appKey given to TuyaHomeSdk.init (null before). */
    var appKey: String? = null
        private set

    /** Account logged in by loginWithPhonePassword (null before). */
    var loggedInUser: User? = null
        private set

    /** True between startLeScan and stopLeScan (or the scan's timeout). */
    var isScanning = false
        private set

    /** The devices paired into [homeId]. */
    fun devicesInHome(homeId: Long): List<DeviceBean> = paired[homeId]?.toList().orEmpty()

    /** Forgets everything; callbacks still pending from before are dropped. */
    fun reset() {
        accounts.clear(); homes.clear(); routers.clear(); nearbyBle.clear(); nearbyAp.clear()
        paired.clear(); tokens.clear(); pendingBleConfigs.clear()
        appKey = null; loggedInUser = null; isScanning = false
        scanGeneration++
        epoch++
    }

    fun addAccount(countryCode: String, phone: String, password: String) {
        accounts[phone] = Account(countryCode, phone, password)
    }

    /** Adds a home to the account of [phone] (added with addAccount before). */
    fun addHome(phone: String, homeId: Long, name: String) {
        require(accounts.containsKey(phone)) { "no account $phone" }
        homes[homeId] = Home(phone, HomeBean(homeId, name))
    }

    /** A Wi-Fi network that devices can join. */
    fun addRouter(ssid: String, password: String) {
        routers[ssid] = password
    }

    /** An unpaired BLE device near the phone, found by startLeScan under [uuid]. */
    fun addBleDevice(uuid: String, devId: String, name: String) {
        nearbyBle[uuid] = DeviceBean(devId, name)
    }

    /** An unpaired device in AP (hotspot) pairing mode near the phone. */
    fun addApDevice(devId: String, name: String) {
        nearbyAp.add(DeviceBean(devId, name))
    }

    private fun post(block: () -> Unit) {
        val e = epoch
        Handler(Looper.getMainLooper()).post { if (e == epoch) block() }
    }

    private fun pair(homeId: Long, device: DeviceBean) {
        paired.getOrPut(homeId) { ArrayList() }.add(device)
    }

    private fun ownHome(homeId: Long): Boolean = homes[homeId]?.owner == loggedInUser?.phone && loggedInUser != null

    internal fun init(appKey: String) {
        this.appKey = appKey
    }

    internal fun login(countryCode: String, phone: String, password: String, callback: ILoginCallback) = post {
        val account = accounts[phone]
        if (account != null && account.countryCode == countryCode && account.password == password) {
            val user = User(countryCode, phone)
            loggedInUser = user
            callback.onSuccess(user)
        } else {
            callback.onError("USER_PASSWD_WRONG", "Incorrect account or password")
        }
    }

    internal fun queryHomeList(callback: ITuyaGetHomeListCallback) = post {
        val user = loggedInUser
        if (user == null) callback.onError("USER_SESSION_LOSS", "Not logged in")
        else callback.onSuccess(homes.values.filter { it.owner == user.phone }.map { it.bean })
    }

    internal fun getActivatorToken(homeId: Long, callback: ITuyaActivatorGetToken) = post {
        when {
            loggedInUser == null -> callback.onFailure("USER_SESSION_LOSS", "Not logged in")
            !ownHome(homeId) -> callback.onFailure("HOME_NOT_FOUND", "Home $homeId does not belong to the account")
            else -> {
                val token = "TY_TOKEN_${++tokenCount}"
                // Tokens stay valid here until reset and never lapse, unlike the time-limited
                // pairing tokens the Tuya cloud issues.
                tokens[token] = homeId
                callback.onSuccess(token)
            }
        }
    }

    internal fun startLeScan(timeoutMs: Int, callback: LeScanResponse) {
        val generation = ++scanGeneration
        isScanning = true
        for (uuid in nearbyBle.keys.toList()) post {
            if (generation == scanGeneration && nearbyBle.containsKey(uuid)) callback.onResult(ScanDeviceBean().also { it.uuid = uuid })
        }
        val e = epoch
        Handler(Looper.getMainLooper()).postDelayed({ if (e == epoch && generation == scanGeneration) stopLeScan() }, timeoutMs.toLong())
    }

    internal fun stopLeScan() {
        scanGeneration++
        isScanning = false
    }

    internal fun startBleConfig(homeId: Long, uuid: String?, config: Map<String?, Any?>, listener: ITuyaBleConfigListener) {
        val id = ++bleConfigCount
        pendingBleConfigs[id] = uuid
        post {
            if (!pendingBleConfigs.containsKey(id)) return@post
            pendingBleConfigs.remove(id)
            val device = uuid?.let { nearbyBle[it] }
            val token = config["token"] as? String
            val ssid = config["ssid"] as? String
            when {
                device == null -> listener.onFail("DEVICE_NOT_FOUND", "No unpaired BLE device $uuid nearby", null)
                token == null || tokens[token] != homeId -> listener.onFail("TOKEN_INVALID", "Token was not issued for home $homeId", null)
                ssid == null || !routers.containsKey(ssid) -> listener.onFail("WIFI_NOT_FOUND", "No Wi-Fi network named $ssid", null)
                routers[ssid] != config["password"] -> listener.onFail("WIFI_PASSWORD_ERROR", "Wrong Wi-Fi password for $ssid", null)
                else -> {
                    nearbyBle.remove(uuid)
                    pair(homeId, device)
                    listener.onSuccess(device)
                }
            }
        }
    }

    internal fun stopBleConfig(uuid: String?) {
        pendingBleConfigs.values.removeAll { it == uuid }
    }

    /** AP pairing run: see newActivator. */
    internal class ApActivator(private val builder: ActivatorBuilder) : ITuyaActivator {
        private var started = false
        private var cancelled = false

        override fun start() {
            if (started) return
            started = true
            post { run() }
        }

        override fun stop() {
            cancelled = true
        }

        override fun onDestroy() {
            cancelled = true
        }

        private fun run() {
            val listener = builder.listener ?: return
            if (cancelled) return
            val homeId = builder.token?.let { tokens[it] }
            val device = nearbyAp.firstOrNull()
            val ssid = builder.ssid
            when {
                homeId == null -> listener.onError("TOKEN_INVALID", "Unknown pairing token")
                // Only TY_AP runs ever pair here: a TY_EZ run, which the Tuya SDK also pairs
                // through the activator from newActivator, always ends in this TIMEOUT error.
                builder.activatorModel != ActivatorModelEnum.TY_AP || device == null ->
                    listener.onError("TIMEOUT", "Pairing timed out after ${builder.timeOut}s: no device in pairing mode found")
                ssid == null || !routers.containsKey(ssid) -> listener.onError("WIFI_NOT_FOUND", "No Wi-Fi network named $ssid")
                routers[ssid] != builder.password -> listener.onError("WIFI_PASSWORD_ERROR", "Wrong Wi-Fi password for $ssid")
                else -> {
                    listener.onStep("device_find", device.devId)
                    if (cancelled) return
                    nearbyAp.remove(device)
                    pair(homeId, device)
                    listener.onStep("device_bind_success", device)
                    if (cancelled) return
                    listener.onActiveSuccess(device)
                }
            }
        }
    }
}
