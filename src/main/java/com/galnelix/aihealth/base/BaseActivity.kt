/*
 * Base for activities whose layout is passed to the constructor. After the super call has set that
 * layout, onCreate runs initBundle, initView and initData in that order, so subclasses read extras
 * before building views and load data only once views exist. addLoadingObserve links a
 * BaseViewModel's loadState to the loading dialog and toasts.
 */
package com.galnelix.aihealth.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.data.LoadState
import com.galnelix.aihealth.ext.dismissLoadingDialog
import com.galnelix.aihealth.ext.showLoadingDialog
import com.galnelix.aihealth.widget.LoadingDialog

abstract class BaseActivity(contentLayoutId: Int) : AppCompatActivity(contentLayoutId) {

    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBundle()
        initView(savedInstanceState)
        initData()
    }

    /**
     * 预留给子类接受bundle参数
     */
    open fun initBundle() {}

    /**
     * 初始化view
     */
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    open fun initData() {}

    open fun addLoadingObserve(viewModel: BaseViewModel) {
        // With the activity as owner, updates stop once it is destroyed; Loading shows the dialog,
        // the other handled states dismiss it, and Success toasts only when its message is
        // non-null.
        viewModel.loadState.observe(this, {
            when (it) {
                is LoadState.Loading -> showLoadingDialog()
                is LoadState.Success -> {
                    dismissLoadingDialog()
                    it.message?.run { RxToast.success(this) }
                }
                is LoadState.Empty -> {
                    dismissLoadingDialog()
                }
                is LoadState.Fail -> {
                    dismissLoadingDialog()
                    RxToast.error(it.msg)
                }
                else -> {
                }
            }
        })
    }
}
