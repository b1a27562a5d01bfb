/*
 * Applies app-wide hooks to an Observable. Every item is replaced by the Observable that
 * globalOnNextInterceptor returns, so an interceptor can turn a reply into an error. Every error,
 * including those, is first passed to doFinally and then replaced by globalOnErrorResume.
 */
package com.galnelix.aihealth.rx.core

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * 全局处理：每个返回先经 globalOnNextInterceptor 检查，原始异常先交给 doFinally，
 * 再由 globalOnErrorResume 转成要下发的异常
 */
class GlobalErrorTransformer<T>(
    private val globalOnNextInterceptor: (T) -> Observable<T> = { Observable.just(it) },
    private val globalOnErrorResume: (Throwable) -> Observable<T> = { Observable.error(it) },
    private val doFinally: (Throwable) -> Unit = {},
) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // doOnError comes before onErrorResumeNext, so doFinally sees the original throwable, not
        // the mapped one.
        return upstream
            .flatMap { globalOnNextInterceptor(it) }
            .doOnError { doFinally(it) }
            .onErrorResumeNext { error: Throwable -> globalOnErrorResume(error) }
    }
}
