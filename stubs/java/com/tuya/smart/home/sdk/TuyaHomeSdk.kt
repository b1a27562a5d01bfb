// Stands in for Tuya's TuyaHomeSdk (com.tuya.smart.home.sdk): entry points to the in-memory TuyaCloud.
package com.tuya.smart.home.sdk

import android.app.Application
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener
import com.tuya.smart.android.ble.api.LeScanResponse
import com.tuya.smart.android.ble.api.ScanType
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.sdk.api.ITuyaActivator
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken

object TuyaHomeSdk {
    class UserInstance internal constructor() {
        /** onSuccess when the account matches, else onError("USER_PASSWD_WRONG", message). */
        fun loginWithPhonePassword(countryCode: String, phone: String, password: String, callback: ILoginCallback) =
            TuyaCloud.login(countryCode, phone, password, callback)
    }

    class HomeManager internal constructor() {
        fun queryHomeList(callback: ITuyaGetHomeListCallback) = TuyaCloud.queryHomeList(callback)
    }

    class Activator internal constructor() {
        fun getActivatorToken(homeId: Long, callback: ITuyaActivatorGetToken) = TuyaCloud.getActivatorToken(homeId, callback)

        fun newActivator(builder: ActivatorBuilder): ITuyaActivator = TuyaCloud.ApActivator(builder)
    }

    /**
     * startLeScan ignores its ScanType and reports every nearby BLE device, where the Tuya SDK
     * scans by that type.
     */
    class BleOperator internal constructor() {
        /** Reports each unpaired nearby BLE device once; the scan ends after [timeoutMs] or stopLeScan. */
        fun startLeScan(timeoutMs: Int, type: ScanType, callback: LeScanResponse) = TuyaCloud.startLeScan(timeoutMs, callback)

        fun stopLeScan() = TuyaCloud.stopLeScan()
    }

    class BleManager internal constructor() {
        fun startBleConfig(homeId: Long, uuid: String?, config: Map<String?, Any?>, listener: ITuyaBleConfigListener) =
            TuyaCloud.startBleConfig(homeId, uuid, config, listener)

        fun stopBleConfig(uuid: String?) = TuyaCloud.stopBleConfig(uuid)
    }

    private val userInstance = UserInstance()
    private val homeManager = HomeManager()
    private val activator = Activator()
    private val bleOperator = BleOperator()
    private val bleManager = BleManager()

    /**
     * The Application and appSecret are ignored and only appKey is kept, while the Tuya SDK
     * initialises itself from all three.
     */
    @JvmStatic
    fun init(application: Application, appKey: String, appSecret: String) = TuyaCloud.init(appKey)

    @JvmStatic
    fun getUserInstance(): UserInstance = userInstance

    @JvmStatic
    fun getHomeManagerInstance(): HomeManager = homeManager

    @JvmStatic
    fun getActivatorInstance(): Activator = activator

    @JvmStatic
    fun getBleOperator(): BleOperator = bleOperator

    @JvmStatic
    fun getBleManager(): BleManager = bleManager
}
