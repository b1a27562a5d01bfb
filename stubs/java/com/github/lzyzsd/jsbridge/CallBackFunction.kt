// Stands in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge): answers a page's call.
package com.github.lzyzsd.jsbridge

fun interface CallBackFunction {
    fun onCallBack(data: String?)
}
