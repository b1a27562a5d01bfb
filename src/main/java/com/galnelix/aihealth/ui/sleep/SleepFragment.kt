/*
 * Gives the shared base web fragment a WebModel built from the report menu URL and the main_report
 * string, with false as the third argument.
 */
package com.galnelix.aihealth.ui.sleep

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

class SleepFragment : BaseMainFragment() {
    override fun initBundle() {
        mWebModel = WebModel(getMenuUrl(MenuType.Report), getString(R.string.main_report), false)
    }
}
