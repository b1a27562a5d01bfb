/*
 * Receives request results. onSuccess may be given null data, and onFail by default only logs the
 * code and message.
 */
package com.galnelix.aihealth.net.api

import com.tamsiree.rxkit.TLog

/**
 * 请求结果回调；失败默认只记日志，提示由 loadState 负责
 */
interface ResponseCallback<in T> {
    fun onSuccess(bean: T?)

    fun onFail(code: Int, message: String) {
        TLog.e("请求失败 $code $message")
    }
}
