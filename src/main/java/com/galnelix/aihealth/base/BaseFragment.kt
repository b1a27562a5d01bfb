/*
 * Same template as BaseActivity, but for fragments: the init hooks run in onViewCreated, so the
 * layout's view already exists when initView runs. The hooks run again each time the view is
 * recreated.
 */
package com.galnelix.aihealth.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.data.LoadState
import com.galnelix.aihealth.ext.dismissLoadingDialog
import com.galnelix.aihealth.ext.showLoadingDialog

abstract class BaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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
        // viewLifecycleOwner ties the observer to the view rather than the fragment, so a
        // recreated view does not stack observers; it throws while no view exists, so call this
        // from initView or later.
        viewModel.loadState.observe(viewLifecycleOwner, {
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
                    RxToast.error(
                        it.msg
                    )
                }
                else -> {
                }
            }
        })
    }
}
