/*
 * Supplies five fixed pages to a ViewPager2. createFragment builds a new fragment for each
 * position through openRootFragment. The PAGE_ constants set the order: sleep report, analyse,
 * solution, device, mine.
 */
package com.galnelix.aihealth.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.galnelix.aihealth.ui.analyse.AnalyseFragment
import com.galnelix.aihealth.ui.device.DeviceFragment
import com.galnelix.aihealth.ui.mine.MineFragment
import com.galnelix.aihealth.ui.sleep.SleepFragment
import com.galnelix.aihealth.ui.solution.SolutionFragment

class AdapterFragmentPager(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    companion object {
        const val PAGE_REPORT = 0
        const val PAGE_ANALYSE = 1
        const val PAGE_SOLUTION = 2
        const val PAGE_DEVICE = 3
        const val PAGE_MINE = 4

        /**
         * Any position outside 0 to 4 falls back to SleepFragment, the same page as PAGE_REPORT;
         * for example, 7 yields SleepFragment.
         */
        fun openRootFragment(position: Int): Fragment {
            return when (position) {
                PAGE_REPORT -> SleepFragment()
                PAGE_ANALYSE -> AnalyseFragment()
                PAGE_SOLUTION -> SolutionFragment()
                PAGE_DEVICE -> DeviceFragment()
                PAGE_MINE -> MineFragment()
                else -> SleepFragment()
            }
        }
    }

    override fun createFragment(position: Int): Fragment {
        return openRootFragment(position)
    }

    /**
     * This count must match the five PAGE_ constants so that each position from 0 to 4 maps to its
     * own page.
     */
    override fun getItemCount(): Int {
        return 5
    }
}
