// Stand-in for MobTech's MobSDK (com.mob), which no registry serves: keeps the application
// context and the user's privacy-policy answer for the push stand-in.
package com.mob

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object MobSDK {
    private var context: Context? = null

    /** The user's answer given to [submitPolicyGrantResult]. */
    @JvmStatic
    var isPolicyGranted = false
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** The context given to the latest [init]; throws if init was never called. */
    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("MobSDK.init(context) was not called")

    @JvmStatic
    @JvmOverloads
    fun submitPolicyGrantResult(granted: Boolean, callback: Any? = null) {
        isPolicyGranted = granted
    }
}
