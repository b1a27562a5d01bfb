/*
 * Reads the current Wi-Fi SSID and IPv4 address, opens the system Wi-Fi settings and streams Wi-Fi
 * connectivity changes. getSSID and getIPAddress first check runtime permissions and then delegate
 * to getWifiSSID, which returns null unless the supplicant has finished associating. When a
 * permission is missing, they fire a request with code 1 and return null at once, so callers must
 * call again after the permission result arrives. onWifiChange returns a Disposable that the
 * caller owns and must dispose to stop observing.
 */
package com.galnelix.aihealth.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object WifiUtils {

    @Suppress("DEPRECATION")
    fun getWifiSSID(activity: FragmentActivity): WifiModel? {
        // The system service is looked up through the application context.
        val wifiManager = activity.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiModel: WifiModel? = null
        run {
            val wifiInfo = wifiManager.connectionInfo
            val info = wifiInfo.supplicantState
            // Only the COMPLETED supplicant state counts as connected; any other state leaves
            // wifiModel null.
            if (info == SupplicantState.COMPLETED) {
                var ssid = wifiInfo.ssid
                val ip: Int = wifiInfo.ipAddress
                // The Int holds the first octet in its lowest byte, so 0x0101A8C0 formats as
                // 192.168.1.1.
                val ipStr = String.format(
                    "%d.%d.%d.%d",
                    ip and 0xff,
                    ip shr 8 and 0xff,
                    ip shr 16 and 0xff,
                    ip shr 24 and 0xff
                )
                // This placeholder string is mapped to an empty SSID.
                if (ssid == "<unknown ssid>") {
                    ssid = ""
                }
                // 去掉SSID两端的引号
                if (ssid.length > 2 && ssid.startsWith('"')) {
                    // For example, "Home" in quotes (6 characters) becomes Home, while a bare pair
                    // of quotes has length 2 and is left as is.
                    if (ssid.endsWith('"')) {
                        ssid = ssid.substring(1, ssid.length - 1)
                    }
                }
                wifiModel = WifiModel(ssid, ipStr)
            }
        }
        return wifiModel
    }

    fun openWifiSetting(context: Context?) {
        context?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    fun isGranted(activity: FragmentActivity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun getSSID(activity: FragmentActivity): WifiModel? {
        // Both location and Wi-Fi state permissions are required here, while getIPAddress checks
        // only location.
        if (isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            && isGranted(activity, Manifest.permission.ACCESS_WIFI_STATE)
        ) {
            return getWifiSSID(activity)
        } else {
            // Request code 1 is shared with getIPAddress, so a result handler cannot tell the two
            // requests apart by code.
            ActivityCompat.requestPermissions(
                activity, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE
                ), 1
            )
        }
        return null
    }

    fun getIPAddress(activity: FragmentActivity): String? {
        if (isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Yields null when the device is not associated, because getWifiSSID then returns
            // null.
            val wifiModel = getWifiSSID(activity)
            return wifiModel?.ipAddress
        } else {
            ActivityCompat.requestPermissions(
                activity, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), 1
            )
        }
        return null
    }

    fun onWifiChange(
        context: Context?,
        result: (connectivity: Connectivity) -> Unit
    ): Disposable {
        // Connectivity is observed on the io scheduler, filtered to Wi-Fi events and delivered on
        // the main thread. An error is only printed, and it ends the stream.
        return ReactiveNetwork.observeNetworkConnectivity(context)
            .subscribeOn(Schedulers.io())
            .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ connectivity: Connectivity? ->
                result(connectivity!!)
            }) { throwable: Throwable ->
                System.out.print("observeNetworkConnectivity throwable $throwable")
            }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the location settings screen.
     */
    private fun openGpsSettings(context: Context?) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }
}
