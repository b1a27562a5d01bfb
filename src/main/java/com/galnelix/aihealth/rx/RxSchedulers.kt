/*
 * Central scheduler lookup. Database work goes to RxJava's single shared thread, so its tasks run
 * one at a time in order.
 */
package com.galnelix.aihealth.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    val io: Scheduler get() = Schedulers.io()
    val database: Scheduler get() = Schedulers.single()
    val ui: Scheduler get() = AndroidSchedulers.mainThread()
}
