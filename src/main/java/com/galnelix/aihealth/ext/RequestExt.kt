/*
 * Runs Retrofit Observables on the io scheduler and delivers their results on the ui scheduler,
 * tying each subscription to a BaseViewModel through addDisposable. requestDialog unwraps
 * ApiResponse through globalHandleError and mirrors loading, success and failure into loadState.
 * requestBody passes the raw value straight to the callback, with no error mapping and no
 * loadState changes.
 */
package com.galnelix.aihealth.ext

import com.galnelix.aihealth.base.BaseViewModel
import com.galnelix.aihealth.data.LoadState
import com.galnelix.aihealth.net.api.ApiResponse
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.rx.Errors
import com.galnelix.aihealth.rx.RxSchedulers
import com.galnelix.aihealth.rx.globalHandleError
import io.reactivex.Observable

/**
 * 后台请求：loadingTips 时先显示加载框，经全局异常处理后在主线程回调并更新 loadState
 */
fun <T> BaseViewModel.requestDialog(
    call: Observable<ApiResponse<T>>,
    callback: ResponseCallback<T>,
    loadingTips: Boolean = true,
) {
    // Loading is posted before subscribing. With loadingTips false, loadState gets only the final
    // success or failure.
    if (loadingTips) {
        loadState.value = LoadState.loading()
    }
    addDisposable(
        call.compose(globalHandleError())
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.ui)
            .subscribe({
                loadState.value = LoadState.success(null)
                callback.onSuccess(it.data)
            }, {
                // Errors already mapped by globalHandleError keep their code. Any other throwable
                // becomes code -101 with its message, or 未知错误 when the message is null.
                val error = it as? Errors.Error ?: Errors.Error(-101, it.message ?: "未知错误")
                loadState.value = LoadState.failure(error.code, error.message)
                callback.onFail(error.code, error.message)
            })
    )
}

/**
 * 直接返回原始数据的请求（设备热点），在主线程回调
 */
fun <T> requestBody(viewModel: BaseViewModel, call: Observable<T>, callback: ResponseCallback<T>) {
    viewModel.addDisposable(
        call.subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.ui)
            .subscribe({ callback.onSuccess(it) }, { callback.onFail(-100, it.message ?: it.toString()) })
    )
}
