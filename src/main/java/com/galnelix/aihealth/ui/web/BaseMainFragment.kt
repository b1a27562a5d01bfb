/*
 * Hosts one WebDetailFragment in mainWebContainer for a home tab, built from the WebModel that the
 * subclass sets in initBundle. The fragment listens on EventBus while its view exists. A sticky
 * MessageEvent carrying KEY_UPDATE_DEVICE set to true makes a device tab consume the event and
 * reload its page.
 */
package com.galnelix.aihealth.ui.web

import android.os.Bundle
import android.view.View
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseFragment
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.events.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页各 Tab：子类在 initBundle 设置 mWebModel，页面由 WebDetailFragment 显示；
 * 设备 Tab 收到 KEY_UPDATE_DEVICE 时重新加载
 */
abstract class BaseMainFragment : BaseFragment(R.layout.fragment_main_web) {

    /**
     * Must be assigned before initView reads it, or the lateinit access throws.
     */
    lateinit var mWebModel: WebModel

    override fun initView(savedInstanceState: Bundle?) {
        // Checking for an existing child keeps a second WebDetailFragment from being added when
        // the fragment manager restores one after recreation.
        if (childFragmentManager.findFragmentById(R.id.mainWebContainer) == null) {
            WebDetailFragment.newInstance(childFragmentManager, mWebModel, R.id.mainWebContainer)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // This pairs with registering in onViewCreated, so no event is delivered while the
        // fragment has no view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Sticky delivery means an update posted before a device tab registered is still received once
     * it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: MessageEvent) {
        // Non-device tabs leave the event alone, so it stays sticky for the device tab. Removing
        // it keeps the reload from repeating on later registrations.
        if (mWebModel.isDevice && event.extras[WebDetailFragment.KEY_UPDATE_DEVICE] == true) {
            EventBus.getDefault().removeStickyEvent(event)
            (childFragmentManager.findFragmentById(R.id.mainWebContainer) as? WebDetailFragment)?.initLoadUrl()
        }
    }
}
