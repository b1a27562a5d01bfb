/*
 * Shows the Mine tab as a web page: initBundle fills mWebModel with the Mine menu URL, the tab
 * title and back set to false.
 */
package com.galnelix.aihealth.ui.mine

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

/**
 * @Description 我的
 */
class MineFragment : BaseMainFragment() {
    override fun initBundle() {
        mWebModel = WebModel(
            url = getMenuUrl(MenuType.Mine),
            title = getString(R.string.main_mine),
            back = false
        )
    }

}
