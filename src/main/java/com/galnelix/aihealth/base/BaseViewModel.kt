/*
 * Gives view models a loadState LiveData, read by the base screens' loading observer, and a
 * disposable container emptied when the view model is cleared.
 */
package com.galnelix.aihealth.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galnelix.aihealth.data.LoadState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {
    val loadState = MutableLiveData<LoadState>()
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        if (!compositeDisposable.isDisposed) {
            // clear disposes every added subscription but leaves the container usable for later
            // additions.
            compositeDisposable.clear()
        }
    }
}
