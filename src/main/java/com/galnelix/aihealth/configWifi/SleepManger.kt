/*
 * Keeps one process-wide pairing entry point that forwards start and stop requests to a shared
 * ConfigWifiModel and, as that model's status callback, turns its results into "configTYWifi"
 * event maps sent to Flutter. The model lives in the companion, so it exists once, and building
 * the instance registers that instance as its callback. Success sends status 0 with an empty data
 * map; failure sends status -1 with an error text.
 */
package com.galnelix.aihealth.configWifi

import com.galnelix.aihealth.flutter.ZWYFlutterManger
import com.galnelix.aihealth.ui.device.ConfigWifiModel
import com.galnelix.aihealth.ui.device.ConfigWifiStatusCallback

//设置配网单例对象
class SleepManger private constructor() : ConfigWifiStatusCallback{

    companion object  {
        @Volatile
        private var instance: SleepManger? = null
        private val mWifiModel: ConfigWifiModel = ConfigWifiModel()

        fun getInstance(): SleepManger {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside the lock stops two first callers from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: SleepManger().also { instance = it }
            }
        }
    }

    init {
        print("初始化")
        // Runs once, so the shared model only ever reports to this single instance.
        mWifiModel.setConfigWifiStatusCallback(this)
    }

    override fun onConfigWifiSuccess() {
        print("onConfigWifiSuccess")
        var map:MutableMap<String,Any> = HashMap()
        val message: MutableMap<String,Any> = HashMap()
        message["event"] = "configTYWifi"
        message["status"] = 0
        // The empty map keeps the same message shape that TuyaManger.onSuccess sends, just without
        // id and name.
        message["data"] = map
        ZWYFlutterManger.sendToFlutter(message)
    }

    override fun onConfigWifiFailure() {
        print("onConfigWifiFailure")
        val message: MutableMap<String,Any> = HashMap()
        message["event"] = "configTYWifi"
        message["status"] = -1
        message["error"] = "配网错误，请重新开始"
        ZWYFlutterManger.sendToFlutter(message)
    }


    fun onStartWifi(ssid: String, password: String){
        mWifiModel.onkeyConfigWifi(ssid,password)
    }

    fun onStopWifi(){
        mWifiModel.resetWifi()
    }
}
