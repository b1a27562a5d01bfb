// Stands in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge): native handler for a page's call.
package com.github.lzyzsd.jsbridge

fun interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
