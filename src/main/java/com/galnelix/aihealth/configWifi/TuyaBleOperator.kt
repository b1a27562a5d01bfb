/*
 * Runs combined Bluetooth and Wi-Fi pairing: it scans for BLE devices for maxLoopTimerS seconds
 * and, for each scan result, fetches an activator token for the current home. It then starts BLE
 * config with the ssid, password and token held in TuyaManger's companion. Results and errors go
 * to TuyaManger.onSuccess and onError. The last scanned bean is kept so stopBleWifi can cancel
 * that device's config after it stops the scan.
 */
package com.galnelix.aihealth.configWifi

import com.tuya.smart.android.ble.api.ITuyaBleConfigListener
import com.tuya.smart.android.ble.api.ScanDeviceBean
import com.tuya.smart.android.ble.api.ScanType
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken
import com.tuya.smart.sdk.bean.DeviceBean
import com.galnelix.aihealth.data.model.HomeModel

/*健康床垫涂鸦蓝牙操作相关类*/
class TuyaBleOperator {

    /**
     * Starts as an empty bean whose uuid stays null until a scan hit arrives, which is why
     * stopBleWifi checks uuid before calling stopBleConfig.
     */
    private var searchDeviceBean: ScanDeviceBean = ScanDeviceBean()

    //停止搜索
    fun stopBleWifi(){
        TuyaHomeSdk.getBleOperator().stopLeScan()
        if(searchDeviceBean.uuid != null){
            TuyaHomeSdk.getBleManager().stopBleConfig(searchDeviceBean.uuid)
        }
    }

    //配网及连接蓝牙
    fun dualScanDualBleDevice() {
        // Read once, when the scan starts; if it is null the scan still runs, but no result is
        // configured and nothing is reported.
        val currentHome:Long? = HomeModel.currentHome
        // The scan timeout is in milliseconds, so the stored seconds are multiplied: 120 gives
        // 120000 ms.
        TuyaHomeSdk.getBleOperator().startLeScan(TuyaManger.maxLoopTimerS * 1000, ScanType.SINGLE) {
            searchDeviceBean = it
            if(currentHome != null){
                TuyaHomeSdk.getActivatorInstance().getActivatorToken(currentHome, object :
                    ITuyaActivatorGetToken {
                    override fun onSuccess(token: String) {
                        val config: MutableMap<String?, Any?> = LinkedHashMap()
                        config["ssid"] = TuyaManger.wifiName
                        config["password"] = TuyaManger.wifiPwd
                        config["token"] = token
                        // it is the bean captured by the scan lambda, so a later result that
                        // overwrites searchDeviceBean does not change the uuid this config uses.
                        TuyaHomeSdk.getBleManager().startBleConfig(currentHome, it.uuid, config, object :
                            ITuyaBleConfigListener {
                            override fun onSuccess(bean: DeviceBean?) {
                                print("双模 配网成功 ${bean?.name}")
                                TuyaManger.onSuccess(bean)
                            }

                            override fun onFail(code: String?, msg: String?, handle: Any?) {
                                print("双模 配网失败 $it")
                                TuyaManger.onError("配网失败！")
                            }
                        })
                    }

                    // A failed token fetch is reported to Flutter as a failed Bluetooth search.
                    override fun onFailure(errorCode: String?, errorMsg: String?) {
                        print("双模 查找失败 $errorCode $errorMsg")
                        TuyaManger.onError("查找蓝牙失败！")
                    }
                })
            }
        }
    }
}
