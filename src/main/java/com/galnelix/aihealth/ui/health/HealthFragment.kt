/*
 * Gives a main-tab web screen its page: initBundle fills the inherited mWebModel with the URL
 * getMenuUrl returns for MenuType.Mine, the main_mine string and false.
 */
package com.galnelix.aihealth.ui.health

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

/**
 * 我的 Fragment
 */
class HealthFragment : BaseMainFragment() {

    /**
     * 初始化传递的参数
     */
    override fun initBundle() {
        mWebModel = WebModel(getMenuUrl(MenuType.Mine), getString(R.string.main_mine), false)
    }
}
