/*
 * Runs AP-mode pairing. getToken fetches an activator token for the current home and reports its
 * outcome to Flutter as "configTYWifiInitCallback" with status 0 or -1. onStartApWifi then builds
 * a TY_AP activator from TuyaManger's ssid, password and timeout plus that token, and reports
 * results through TuyaManger. onStop stops and destroys the last activator. The token fetch has to
 * succeed before start, or start reports an error.
 */
package com.galnelix.aihealth.configWifi

import android.content.Context
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.sdk.api.ITuyaActivator
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum
import com.galnelix.aihealth.data.model.HomeModel
import com.galnelix.aihealth.flutter.ZWYFlutterManger

/*体脂秤配网相关类*/
class TuyaWifiOperator {

    var mToken = ""
    private var mTuyaActivator: ITuyaActivator? = null

    fun onStartApWifi(context: Context) {
        configWifi(context)
    }

    fun getToken() {
        // Cleared first, so a failed or still-pending fetch leaves it empty and configWifi refuses
        // to start.
        mToken = ""
        val currentHome:Long? = HomeModel.currentHome
        // With no home, neither status is sent to Flutter.
        if(currentHome != null){
            TuyaHomeSdk.getActivatorInstance().getActivatorToken(currentHome, object :
                ITuyaActivatorGetToken {
                override fun onSuccess(token: String) {
                    mToken = token
                    ZWYFlutterManger.sendToFlutterByStatus("configTYWifiInitCallback",0)
                }

                override fun onFailure(errorCode: String, errorMsg: String) {
                    ZWYFlutterManger.sendToFlutterByStatus("configTYWifiInitCallback",-1)
                }
            })
        }

    }

    private fun configWifi(context: Context) {
        // Also catches a start that arrives before the token callback has returned.
        if(mToken.isEmpty()){
            TuyaManger.onError("token为空")
            return
        }
        val builder: ActivatorBuilder = ActivatorBuilder()
            .setSsid(TuyaManger.wifiName)
            .setContext(context)
            .setPassword(TuyaManger.wifiPwd)
            .setActivatorModel(ActivatorModelEnum.TY_AP)
            .setTimeOut(TuyaManger.maxLoopTimerS)
            .setToken(mToken)
            .setListener(object : ITuyaSmartActivatorListener {
                override fun onError(errorCode: String?, errorMsg: String?){
                    // A null errorMsg becomes the text "null".
                    TuyaManger.onError(errorMsg.toString())
                }

                override fun onActiveSuccess(devResp: DeviceBean?) {
                    TuyaManger.onSuccess(devResp)
                }

                override fun onStep(step: String?, data: Any?) {
                    print("onStep $step --> $data")
                }
            })
        startWifi(builder)
    }

    private fun startWifi(builder: ActivatorBuilder) {
        // Kept in a field so onStop can reach the running activator.
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(builder)
        mTuyaActivator?.start()
    }

    fun onStop() {
        // Does nothing if start never ran, since the field is still null.
        mTuyaActivator?.stop()
        mTuyaActivator?.onDestroy()
    }
}
