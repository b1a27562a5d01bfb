/*
 * Drives a device through Wi-Fi setup by chaining HTTP requests to one fixed host: a mode request
 * repeated until enough succeed, then an SSID and password request repeated the same way, then a
 * reset request. Each stage has its own success and retry counters. Each request answers through a
 * callback that starts the next request, so the stages run as a chain of callbacks rather than as
 * a loop. Every run ends in ConfigWifiStatusCallback, and a separate 6-second timer is available
 * for polling.
 */
package com.galnelix.aihealth.ui.device

import com.tamsiree.rxkit.TLog
import com.galnelix.aihealth.base.BaseViewModel
import com.galnelix.aihealth.ext.requestBody
import com.galnelix.aihealth.net.ServiceCreator
import com.galnelix.aihealth.net.api.ApiService
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.rx.RxSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody

/**
 * The retry limits are exceeded rather than met, so the mode stage gives up after 11 failed
 * requests in a row and the Wi-Fi stage gives up after 3.
 */
const val maxRepeatCount = 10  // 最大重复网络请求次数
const val maxRepeatWifiCount = 2  // 最大重复设置wifi次数
/**
 * The success targets are also exceeded: 4 mode successes and 3 Wi-Fi successes are needed before
 * moving on.
 */
const val maxSuccessCount = 3  // 连续设置热点成功次数
const val maxWifiSuccessCount = 2  // 连续设置wifi成功次数

const val Server_Host = "http://10.10.100.254/"

class ConfigWifiModel : BaseViewModel() {

    /**
     * Stays null until set, and while it is null, outcomes are dropped by the safe calls.
     */
    private var configWifiStatusCallback: ConfigWifiStatusCallback? = null

    fun setConfigWifiStatusCallback(callback: ConfigWifiStatusCallback) {
        configWifiStatusCallback = callback
    }

    private var successModeCount = 0
    private var successWifiCount = 0
    private var repeatModeCount = 0
    private var repeatWifiCount = 0
    var repeatRestCount = 0  // 重置wifi

    private var ssidName = ""
    private var ssidPassword = ""

    /**
     * Starts a new run. Clearing the four counters lets a repeated call begin from zero, while
     * repeatRestCount is cleared only just before the reset stage.
     */
    fun onkeyConfigWifi(ssid: String, password: String) {
        ssidName = ssid
        ssidPassword = password
        successModeCount = 0
        successWifiCount = 0
        repeatModeCount = 0
        repeatWifiCount = 0
        repeatConfigMode()
    }

    private fun repeatConfigMode() {
        if (repeatModeCount > maxRepeatCount) {
            configWifiStatusCallback?.onConfigWifiFailure()
            return
        }
        repeatModeCount++
        configWifiMode { success ->
            if (success) {
                successModeCount++
                repeatModeCount = 0
                TLog.e("repeatConfigMode $successModeCount $repeatModeCount")
                if (successModeCount > maxSuccessCount) {
                    successModeCount = 0
                    // 连续几次设置热点成功，再设置wifi
                    repeatConfigWifi()
                } else {
                    repeatConfigMode()
                }
            } else {
                repeatConfigMode()
            }
        }
    }

    private fun repeatConfigWifi() {
        if (repeatWifiCount > maxRepeatWifiCount) {
            // 次数用完了
            configWifiStatusCallback?.onConfigWifiFailure()
            return
        }
        repeatWifiCount++
        configWifiPassword { success ->
            if (success) {
                successWifiCount++
                repeatWifiCount = 0
                TLog.e("repeatConfigWifi $successWifiCount $repeatWifiCount")
                if (successWifiCount > maxWifiSuccessCount) {
                    // wifi设置成功
                    repeatRestCount = 0
                    resetWifi()
                } else {
                    repeatConfigWifi()
                }
            } else {
                repeatConfigWifi()
            }
        }
    }

    /**
     * A request succeeds only when its body reports a positive length. OkHttp's -1 for an unknown
     * length, an empty body and onFail all count as failure.
     */
    private fun configWifiMode(callback: (Boolean) -> Unit) {
        val call = ServiceCreator.create(ApiService::class.java, Server_Host)
            .setupWifiMode()
        requestBody(this, call, object : ResponseCallback<ResponseBody> {
            override fun onSuccess(resp: ResponseBody?) {
                val contentLength = resp!!.contentLength()
                callback(contentLength > 0)
            }

            override fun onFail(code: Int, message: String) {
                super.onFail(code, message)
                callback(false)
            }
        })
    }

    /**
     * Sends the SSID and password stored by onkeyConfigWifi and uses the same body-length test as
     * configWifiMode.
     */
    private fun configWifiPassword(callback: (Boolean) -> Unit) {
        val call = ServiceCreator.create(ApiService::class.java, Server_Host)
            .setupWifiPassword(
                ssidName,
                ssidPassword
            )
        requestBody(this, call, object : ResponseCallback<ResponseBody> {
            override fun onSuccess(resp: ResponseBody?) {
                val contentLength = resp!!.contentLength()
                callback(contentLength > 0)
            }

            override fun onFail(code: Int, message: String) {
                super.onFail(code, message)
                callback(false)
            }
        })
    }

    fun resetWifi() {
        // The pre-increment counts this attempt before the check, so from 0, attempts 1 to 10 are
        // sent and the 11th call reports failure. Every failed attempt calls this method again.
        if (++repeatRestCount > maxRepeatCount) {
            // 次数用完了
            configWifiStatusCallback?.onConfigWifiFailure()
            return
        } else {
            val call = ServiceCreator.create(ApiService::class.java, Server_Host)
                .resetWifiConfig()
            requestBody(this, call, object : ResponseCallback<ResponseBody> {
                override fun onSuccess(resp: ResponseBody?) {
                    val contentLength = resp!!.contentLength()
                    if (contentLength > 0) {
                        TLog.e("resetWifi $repeatRestCount success")
                        // This is the only path that reports success for the whole run.
                        configWifiStatusCallback?.onConfigWifiSuccess()
                    } else {
                        resetWifi()
                    }
                }

                override fun onFail(code: Int, message: String) {
                    super.onFail(code, message)
                    resetWifi()
                }
            })
        }
    }

    fun onStop() {
        // Pushes the counter past the limit so that the next check in repeatConfigMode reports
        // failure, though a mode request that succeeds in the meantime sets it back to 0.
        repeatModeCount = maxRepeatCount + 1
    }

    private lateinit var repeatObserver: Disposable
    /**
     * 每6秒轮询一次
     */
    fun repeatTimer(callback: () -> Unit) {
        // The first tick comes after 6 seconds and ticks continue until disposed. Because of
        // observeOn, the callback runs on RxSchedulers.io.
        repeatObserver = Observable.interval(6, TimeUnit.SECONDS)
            .subscribeOn(RxSchedulers.ui)
            .observeOn(RxSchedulers.io)
            .subscribe { callback.invoke() }
        addDisposable(repeatObserver)
    }

    fun removeRepeatTimer() {
        // Because the field is lateinit, calling this before repeatTimer throws
        // UninitializedPropertyAccessException.
        repeatObserver.dispose()
    }
}
