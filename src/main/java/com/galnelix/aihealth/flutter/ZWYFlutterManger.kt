/*
 * Bridges Flutter pages and native code over FlutterBoost events. One shared instance registers
 * the listener for FROM_FLUTTER calls, and the companion functions push TO_FLUTTER events and open
 * Flutter routes. Each incoming call is dispatched by its method value: to SleepManger when the
 * device type is sleep, otherwise to TuyaManger. getWifiName is answered here, by sending the
 * current SSID back as a getWifiName event.
 */
package com.galnelix.aihealth.flutter

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.ListenerRemover
import com.galnelix.aihealth.configWifi.SleepManger
import com.galnelix.aihealth.configWifi.TuyaManger
import com.galnelix.aihealth.ext.FlutterOptions
import com.galnelix.aihealth.util.WifiUtils

/**
 * 原生与 Flutter 页面的通道。Flutter 发往原生的事件键为 FROM_FLUTTER，参数 method 为
 * init / start / stop / getWifiName；原生发往 Flutter 的事件键为 TO_FLUTTER，参数 event 为事件名
 */
class ZWYFlutterManger private constructor() {

    companion object {
        const val FROM_FLUTTER = "flutterToNative"
        const val TO_FLUTTER = "nativeToFlutter"

        /**
         * Created eagerly with the companion and returned by shared(), so remover is shared by
         * every caller.
         */
        private val instance = ZWYFlutterManger()

        fun shared() = instance

        fun sendToFlutter(map: Map<String, Any>) {
            FlutterBoost.instance().sendEventToFlutter(TO_FLUTTER, map)
        }

        /**
         * Sends only the event and status keys, e.g. {event=configTYWifi, status=0}, with no data
         * or error.
         */
        fun sendToFlutterByStatus(event: String, status: Int) {
            sendToFlutter(mapOf("event" to event, "status" to status))
        }

        /**
         * Opens a Flutter route through FlutterBoost, which hands it to the registered delegate's
         * pushFlutterRoute.
         */
        fun openFlutterPage(pageName: String, arguments: HashMap<String, Any?>) {
            FlutterBoost.instance().open(
                FlutterBoostRouteOptions.Builder().pageName(pageName).arguments(arguments).build()
            )
        }
    }

    /**
     * Holds the current listener registration, so that a later addNativeListener can remove it.
     */
    private var remover: ListenerRemover? = null

    /**
     * 监听 Flutter 配网页的调用：睡眠设备交给 SleepManger，其余交给 TuyaManger
     */
    fun addNativeListener(context: Context) {
        // Removing the previous listener first means a second addNativeListener call replaces the
        // old one instead of making every call run twice.
        remover?.remove()
        remover = FlutterBoost.instance().addEventListener(FROM_FLUTTER) { _, args ->
            val params = args ?: emptyMap()
            // A missing type becomes an empty string, and that routes every method to TuyaManger.
            val deviceType = params[FlutterOptions.type]?.toString().orEmpty()
            val isSleep = deviceType == "sleep"
            when (params["method"]) {
                "init" -> if (isSleep) SleepManger.getInstance() else TuyaManger.getInstance().onInitData(deviceType)
                "start" -> {
                    // A missing ssid or password is passed on as an empty string rather than
                    // rejected here.
                    val ssid = params["ssid"]?.toString().orEmpty()
                    val password = params["password"]?.toString().orEmpty()
                    if (isSleep) {
                        SleepManger.getInstance().onStartWifi(ssid, password)
                    } else {
                        // maxTime may arrive as any Number, e.g. 60 or 60.0 both become 60. A
                        // missing or non-numeric value falls back to TuyaManger.maxLoopTimerS.
                        val maxTime = (params["maxTime"] as? Number)?.toInt() ?: TuyaManger.maxLoopTimerS
                        TuyaManger.getInstance().startWifi(ssid, password, maxTime, context)
                    }
                }
                "stop" -> if (isSleep) SleepManger.getInstance().onStopWifi() else TuyaManger.getInstance().stopWifi()
                "getWifiName" -> {
                    // Only a current page that is a FragmentActivity is used to read the SSID.
                    // Otherwise the reply still goes out, with ssid as an empty string.
                    val activity = FlutterBoost.instance().currentActivity() as? FragmentActivity
                    val ssid = activity?.let { WifiUtils.getSSID(it)?.ssid }.orEmpty()
                    // The SSID is nested under data, e.g. {event=getWifiName,
                    // data={ssid=home-wifi}}.
                    sendToFlutter(mapOf("event" to "getWifiName", "data" to mapOf("ssid" to ssid)))
                }
            }
        }
    }
}
