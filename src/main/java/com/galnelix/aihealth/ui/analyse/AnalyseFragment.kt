/*
 * Shows the analyse tab. initBundle gives BaseMainFragment a WebModel built from the Analyse menu
 * URL, the main_analyse title, and false as its last value.
 */
package com.galnelix.aihealth.ui.analyse

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

class AnalyseFragment : BaseMainFragment() {
    override fun initBundle() {
        mWebModel = WebModel(getMenuUrl(MenuType.Analyse), getString(R.string.main_analyse), false)
    }
}
