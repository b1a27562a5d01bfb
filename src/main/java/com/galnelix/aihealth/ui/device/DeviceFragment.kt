package com.galnelix.aihealth.ui.device

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

class DeviceFragment : BaseMainFragment() {

    /**
     * Uses the device menu URL with the main_device title. isDevice marks this page as the
     * device one.
     */
    override fun initBundle() {
        mWebModel = WebModel(
            getMenuUrl(MenuType.Device),
            getString(R.string.main_device),
            false,
            isDevice = true
        )
    }

}
