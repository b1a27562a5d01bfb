// Stand-in for RxTool's RxToast (com.tamsiree.rxkit.view), which no registry serves: shows real
// android.widget.Toasts made from RxTool's context, posting to the main Looper when called off it.
package com.tamsiree.rxkit.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.tamsiree.rxkit.RxTool

object RxToast {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    @JvmOverloads
    fun success(msg: String?, duration: Int = Toast.LENGTH_SHORT) = show(RxTool.getContext(), msg, duration)

    @JvmStatic
    @JvmOverloads
    fun error(msg: String?, duration: Int = Toast.LENGTH_SHORT) = show(RxTool.getContext(), msg, duration)

    @JvmStatic
    fun showToast(msg: String?) = show(RxTool.getContext(), msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(context: Context, msg: String?, duration: Int) = show(context, msg, duration)

    /** [duration] is Toast.LENGTH_SHORT/LENGTH_LONG or milliseconds (3500 ms and more are long). */
    private fun show(context: Context, msg: String?, duration: Int) {
        val length = if (duration == Toast.LENGTH_LONG || duration >= 3500) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        val action = Runnable { Toast.makeText(context, msg ?: "", length).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }
}
