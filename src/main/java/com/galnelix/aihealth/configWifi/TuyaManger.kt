/*
 * Coordinates Tuya network setup for two device types chosen by a string: "healthBed" goes through
 * TuyaBleOperator and "fat" through TuyaWifiOperator. Calls must come in order. onInitData(type)
 * comes first: with a positive HomeModel.currentHome it fetches the AP token at once, otherwise it
 * logs in, looks up the home and then fetches the token. startWifi then stores ssid, password and
 * timeout in companion fields that both operators read, and dispatches. stopWifi stops whichever
 * operator matches the type. Results reach Flutter through the companion's onSuccess and onError
 * as "configTYWifi" maps with status 0 or -1.
 */
package com.galnelix.aihealth.configWifi

import android.content.Context
import com.tamsiree.rxkit.TLog
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.galnelix.aihealth.data.model.HomeModel
import com.galnelix.aihealth.flutter.ZWYFlutterManger

/*涂鸦SDK*/
class TuyaManger private constructor(){
    companion object {
        @Volatile
        private var instance:TuyaManger? = null

        private var mContext: Context? = null

        fun getInstance() =
                instance ?: synchronized(this){
                    instance ?: TuyaManger().also { instance = it }
                }

        /**
         * Shared companion state, read by the operators when they start, so startWifi must set it
         * before dispatching.
         */
        var wifiName: String = ""
        var wifiPwd: String = ""
        var maxLoopTimerS = 120
        /**
         * Empty until onInitData runs; any value other than "healthBed" or "fat" makes start and
         * stop do nothing.
         */
        private var wifiType = ""
        private var bleOperator: TuyaBleOperator = TuyaBleOperator()
        private var wifiOperator: TuyaWifiOperator = TuyaWifiOperator()

        //上报成功结果
        fun onSuccess(bean: DeviceBean?){
            val map:MutableMap<String,Any> = HashMap()
            // A null bean still reports status 0, with an empty data map.
            if(bean != null){
                map["id"] = bean.devId
                map["name"] = bean.name
            }
            val message: MutableMap<String,Any> = HashMap()
            message["event"] = "configTYWifi"
            message["status"] = 0
            message["data"] = map
            ZWYFlutterManger.sendToFlutter(message)
        }

        //上报错误
        fun onError(error: String) {
            val map: MutableMap<String,Any> = HashMap()
            map["event"] = "configTYWifi"
            map["status"] = -1
            map["error"] = error
            ZWYFlutterManger.sendToFlutter(map)
        }
    }

    fun onInitData(type:String){
        wifiType = type
        val currentHome:Long? = HomeModel.currentHome
        // A home id of zero or below counts as missing and leads to login.
        if(currentHome != null && currentHome > 0){
            onInitToken()
            return
        }
        login()
    }

    private fun onInitToken(){
        // Only the AP path prefetches its token; the BLE path fetches one per scan result.
        if(wifiType == "fat"){
            wifiOperator.getToken()
        }
    }

    fun startWifi(ssid:String,password: String,maxTime: Int,context: Context){
        wifiName = ssid
        wifiPwd = password
        // Seconds: the BLE scan multiplies by 1000, while the AP activator takes the value as it
        // is.
        maxLoopTimerS = maxTime
        val currentHome:Long? = HomeModel.currentHome
        if(currentHome != null && currentHome > 0){
            onStartWifi(context)
        } else{
            onError("未初始化homeId")
        }
    }

    fun stopWifi(){
        if(wifiType == "healthBed"){
            bleOperator.stopBleWifi()
        }else if(wifiType == "fat"){
            wifiOperator.onStop()
        }
    }

    private fun onStartWifi(context: Context){
        mContext = context
        if(wifiType == "healthBed"){
            bleOperator.dualScanDualBleDevice()
        } else if(wifiType == "fat"){
            wifiOperator.onStartApWifi(context)
        }
    }

    //上报错误
    private fun onError(error: String) {
        // The qualifier reaches the companion function, which this private member of the same name
        // and signature would otherwise hide.
        Companion.onError(error)
    }

    //登录
    private fun login(){
        val loginCall = object : ILoginCallback {
            //成功
            override fun onSuccess(user: User?) {
                TLog.d("loin onSuccess $user")
                getHome()
            }
            //失败
            override fun onError(code: String?, error: String?) {
                TLog.e("loin error $code $error")
                // This one-argument call does not match the callback's two-argument onError, so it
                // resolves to the manager's private onError.
                onError("登录失败！")
            }

        }
        TuyaHomeSdk.getUserInstance().loginWithPhonePassword("86", "13900000000", "YOUR_PASSWORD", loginCall)
    }

    //查询家庭
    private fun getHome() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object: ITuyaGetHomeListCallback {
            //成功
            override fun onSuccess(homeBeans: List<HomeBean>?) {
                print("获取家庭成功 $homeBeans")
                homeBeans?.forEach{
                    // Every home with this name is saved and triggers a token fetch, so with
                    // several matches the last one stays current; if none match, Flutter gets no
                    // reply.
                    if(it.name == "zwy"){
                        saveHome(it)
                        onInitToken()
                    }
                }
            }
            //失败
            override fun onError(errorCode: String?, error: String?) {
                print("获取家庭失败")
                onError("获取家庭失败！")
            }
        })
    }

    //保存家庭信息
    private fun saveHome(home: HomeBean) {
        HomeModel.currentHome = home.homeId
    }
}
