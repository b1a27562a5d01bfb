/*
 * Singleton enum that stores the current home id as a Long through CacheUtil under the HomeModelId
 * key; the companion currentHome property reads and writes through INSTANCE and stores null as 0.
 */
package com.galnelix.aihealth.data.model

import android.content.Context
import android.content.SharedPreferences
import com.galnelix.aihealth.util.CacheUtil

enum class HomeModel {
    INSTANCE;

    fun setCurrentHome(homeId: Long) {
        CacheUtil.putLong(HomeModelId, homeId)
    }

    fun getCurrentHome(): Long? {
        return CacheUtil.getLong(HomeModelId)
    }

    /**
     * A null id or any non-zero id passes; only a stored 0 fails, which assigning null to
     * currentHome produces.
     */
    fun checkHomeId(context: Context): Boolean {
        val currentHome = INSTANCE.getCurrentHome()
        // 无值时也视为有效
        return currentHome == null || currentHome != 0L
    }

    fun clear(context: Context) {
        val sp: SharedPreferences = context.getSharedPreferences("HomeModel", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.clear()
        editor.apply()
    }

    companion object {
        const val CURRENT_HOME_ID = "currentHomeId"
        const val HomeModelId = "HomeModelId"

        var currentHome: Long?
            get() = INSTANCE.getCurrentHome()
            set(value) = INSTANCE.setCurrentHome(value ?: 0L)
    }
}
