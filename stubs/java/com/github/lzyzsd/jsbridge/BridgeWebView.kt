// Stands in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView holding the native
// handlers that pages call through BridgeWebViewClient.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class BridgeWebView : WebView {
    private val handlers = HashMap<String, BridgeHandler>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /** Registers (or replaces) the handler called for messages named [handlerName]. */
    fun registerHandler(handlerName: String, handler: BridgeHandler) {
        handlers[handlerName] = handler
    }

    internal fun handlerFor(handlerName: String): BridgeHandler? = handlers[handlerName]
}
