// Stand-in for MobPush (com.mob.pushsdk), which no registry serves: a registration id made once at
// random and kept in SharedPreferences, delivered through the main Looper, and the notify icon.
package com.mob.pushsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mob.MobSDK
import java.util.UUID

object MobPush {
    private const val PREFS = "mobpush"
    private const val KEY_REG_ID = "registration_id"

    /** The drawable given to [setNotifyIcon], 0 when none. */
    @JvmStatic
    var notifyIcon = 0
        private set

    /** Posts this device's registration id to [callback] on the main thread. */
    @JvmStatic
    fun getRegistrationId(callback: MobPushCallback<String>) {
        val prefs = MobSDK.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString(KEY_REG_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(KEY_REG_ID, it).commit() }
        Handler(Looper.getMainLooper()).post { callback.onCallback(id) }
    }

    @JvmStatic
    fun setNotifyIcon(resId: Int) {
        notifyIcon = resId
    }
}
