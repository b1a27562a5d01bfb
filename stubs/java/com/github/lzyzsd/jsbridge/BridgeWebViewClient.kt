// Stands in for JsBridge's BridgeWebViewClient (com.github.lzyzsd.jsbridge): turns page messages into
// calls of the BridgeWebView's handlers and sends the answers back.
//
// Message format (page -> native): the page navigates (a hidden iframe) to
//     yy://<handlerName>/<callbackId>?data=<URL-encoded data>
// handlerName is URL-encoded as well; callbackId may be empty (no answer wanted) and "?data=..." may
// be left out (data is then null). shouldOverrideUrlLoading handles any yy:// url on the calling
// thread and returns true (an unknown handler is ignored); any other url returns false.
// Answer (native -> page), only when callbackId is not empty:
//     webView.evaluateJavascript("javascript:WebViewJavascriptBridge._handleMessageFromNative(" +
//         "{\"responseId\":\"<callbackId>\",\"responseData\":<data as JSON string or null>})", null)
// onPageFinished injects window.WebViewJavascriptBridge = { callHandler(name, data, callback),
// _handleMessageFromNative(msg) } (see BRIDGE_JS).
package com.github.lzyzsd.jsbridge

import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import java.net.URLDecoder

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null || !url.startsWith(SCHEME)) return false
        val rest = url.substring(SCHEME.length)
        val query = rest.indexOf('?')
        val path = if (query < 0) rest else rest.substring(0, query)
        val slash = path.indexOf('/')
        val name = decode(if (slash < 0) path else path.substring(0, slash))
        val callbackId = if (slash < 0) "" else decode(path.substring(slash + 1))
        val data = if (query < 0) null else rest.substring(query + 1).split('&')
            .firstOrNull { it.startsWith("data=") }?.let { decode(it.substring(5)) }
        webView.handlerFor(name)?.handler(data, CallBackFunction { response -> respond(callbackId, response) })
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.evaluateJavascript(BRIDGE_JS, null)
    }

    private fun respond(callbackId: String, responseData: String?) {
        if (callbackId.isEmpty()) return
        val message = JSONObject().put("responseId", callbackId).put("responseData", responseData ?: JSONObject.NULL)
        val js = "javascript:WebViewJavascriptBridge._handleMessageFromNative($message)"
        if (Looper.myLooper() == Looper.getMainLooper()) webView.evaluateJavascript(js, null)
        else webView.post { webView.evaluateJavascript(js, null) }
    }

    private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

    companion object {
        const val SCHEME = "yy://"

        /** Defines window.WebViewJavascriptBridge (once per page). */
        const val BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},uid=0;" +
            "window.WebViewJavascriptBridge={" +
            "callHandler:function(name,data,callback){var id='';" +
            "if(typeof callback==='function'){id='cb_'+(++uid)+'_'+Date.now();cbs[id]=callback;}" +
            "var url='yy://'+encodeURIComponent(name)+'/'+id;" +
            "if(data!=null)url+='?data='+encodeURIComponent(typeof data==='string'?data:JSON.stringify(data));" +
            "var f=document.createElement('iframe');f.style.display='none';f.src=url;" +
            "document.documentElement.appendChild(f);setTimeout(function(){f.remove();},1000);}," +
            "_handleMessageFromNative:function(msg){if(typeof msg==='string')msg=JSON.parse(msg);" +
            "var cb=cbs[msg.responseId];if(cb){delete cbs[msg.responseId];cb(msg.responseData);}}};" +
            "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();"
    }
}
