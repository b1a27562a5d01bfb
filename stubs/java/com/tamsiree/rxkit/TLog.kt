// Stand-in for RxTool's TLog (com.tamsiree.rxkit), which no registry serves: logs through
// android.util.Log.
package com.tamsiree.rxkit

import android.util.Log

object TLog {
    private const val TAG = "TLog"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }
}
