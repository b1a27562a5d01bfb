/*
 * Gives the shared base web fragment a WebModel built from the solution menu URL and the
 * main_solution string, with false as the third argument.
 */
package com.galnelix.aihealth.ui.solution

import com.galnelix.aihealth.R
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.ext.getMenuUrl
import com.galnelix.aihealth.ui.web.BaseMainFragment

class SolutionFragment : BaseMainFragment() {
    override fun initBundle() {
        mWebModel = WebModel(getMenuUrl(MenuType.Solution), getString(R.string.main_solution), false)
    }
}
