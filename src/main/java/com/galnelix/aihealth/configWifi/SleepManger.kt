package com.galnelix.aihealth.configWifi

import com.galnelix.aihealth.flutter.ZWYFlutterManger
import com.galnelix.aihealth.ui.device.ConfigWifiModel
import com.galnelix.aihealth.ui.device.ConfigWifiStatusCallback

//设置配网单例对象
class SleepManger private constructor() : ConfigWifiStatusCallback{

    companion object  {
        @Volatile
        private var instance: SleepManger? = null
        /**
         * The model lives in the companion, so one instance is shared by the whole process; init
         * registers this object as its status callback.
         */
        private val mWifiModel: ConfigWifiModel = ConfigWifiModel()

        fun getInstance(): SleepManger {
            // The @Volatile read skips the lock once the instance exists; the second check inside
            // synchronized stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: SleepManger().also { instance = it }
            }
        }
    }

    init {
        print("初始化")
        mWifiModel.setConfigWifiStatusCallback(this)
    }

    override fun onConfigWifiSuccess() {
        print("onConfigWifiSuccess")
        var map:MutableMap<String,Any> = HashMap()
        val map1: MutableMap<String,Any> = HashMap()
        map1["event"] = "configTYWifi"
        // Status 0 means success and -1 means failure with an "error" text; on success "data" is
        // an empty map.
        map1["status"] = 0
        map1["data"] = map
        ZWYFlutterManger.sendToFlutter(map1)
    }

    override fun onConfigWifiFailure() {
        print("onConfigWifiFailure")
        val map1: MutableMap<String,Any> = HashMap()
        map1["event"] = "configTYWifi"
        map1["status"] = -1
        map1["error"] = "配网错误，请重新开始"
        ZWYFlutterManger.sendToFlutter(map1)
    }


    fun onStartWifi(ssid: String, password: String){
        mWifiModel.onkeyConfigWifi(ssid,password)
    }

    fun onStopWifi(){
        mWifiModel.resetWifi()
    }
}
