/*
 * Builds a GlobalErrorTransformer for ApiResponse streams from three blocks. The first passes
 * responses whose isSuccess is true through and turns the rest into Error with the server's code
 * and message. The second rewrites each throwable as an Error with a fixed code. The doFinally
 * block shows a toast for HTTP 404 and 500.
 */
package com.galnelix.aihealth.rx

import android.net.ParseException
import com.google.gson.JsonParseException
import com.tamsiree.rxkit.TLog
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.net.api.ApiResponse
import com.galnelix.aihealth.rx.Errors.Error
import com.galnelix.aihealth.rx.core.GlobalErrorTransformer
import io.reactivex.Observable
import java.net.ConnectException
import org.json.JSONException
import retrofit2.HttpException

//DSL的全局异常处理
fun <R : ApiResponse<*>> globalHandleError() = GlobalErrorTransformer<R>({
    TLog.d("网络请求：处理返回的数据  当前线程:${Thread.currentThread().id}   response：$it")
    if (it.isSuccess) {
        Observable.just(it)
    } else {
        // Wrapping the server's failure as Error lets the second block pass it on unchanged, like
        // any other failure.
        Observable.error(Error(it.responseCode, it.responseMsg))
    }
}, {
    TLog.d("网络请求：解析不同的 Throwable  当前线程:${Thread.currentThread().id}   error：$it")
    // An existing Error is re-emitted as is, so server codes survive. A connection failure and all
    // three parse failures share -100, and anything else gets -101.
    when (it) {
        is Error -> Observable.error(it)
        is ConnectException -> Observable.error(Error(-100, "无网络"))
        is HttpException -> {
            // Any unlisted status, e.g. 502, falls through to the same code 400 as a bad request.
            when (it.code()) {
                400 -> Observable.error(Error(400, "网络异常"))
                401 -> Observable.error(Error(401, "请求未授权"))
                403 -> Observable.error(Error(403, "请求被拒绝"))
                404 -> Observable.error(Error(404, "资源不存在"))
                500 -> Observable.error(Error(500, "服务器内部错误"))
                else -> Observable.error(Error(400, "网络异常"))
            }
        }
        is JsonParseException -> Observable.error(Error(-100, "数据解析错误"))
        is JSONException -> Observable.error(Error(-100, "数据解析错误"))
        is ParseException -> Observable.error(Error(-100, "数据解析错误"))
        else -> Observable.error(Error(-101, "未知错误"))
    }
}, doFinally = {
    TLog.d("网络请求：接收所有异常  当前线程:${Thread.currentThread().id}   error：$it")
    if (it is HttpException) {
        // Only 404 and 500 get a toast here; other HTTP codes and non-HTTP errors show nothing.
        when (it.code()) {
            404 -> RxToast.error("404 failure")
            500 -> RxToast.error("500 server failure")
        }
    }
})
