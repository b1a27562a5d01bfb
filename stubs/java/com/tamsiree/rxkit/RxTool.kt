// Stand-in for RxTool's RxTool (com.tamsiree.rxkit), which no registry serves: keeps the
// application context and hashes strings with MD5.
package com.tamsiree.rxkit

import android.annotation.SuppressLint
import android.content.Context
import java.security.MessageDigest

@SuppressLint("StaticFieldLeak")
object RxTool {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** The context given to the latest [init]; throws if init was never called. */
    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("RxTool.init(context) was not called")

    /** Lowercase hex MD5 of the UTF-8 bytes of [str]. */
    @JvmStatic
    fun Md5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
