// Stands in for com.just.agentweb.AgentWebConfig: cookie helpers over android.webkit.CookieManager.
package com.just.agentweb

import android.webkit.CookieManager

object AgentWebConfig {
    @JvmStatic
    fun getCookiesByUrl(url: String): String? = CookieManager.getInstance().getCookie(url)

    @JvmStatic
    fun removeAllCookies() {
        val manager = CookieManager.getInstance()
        manager.removeAllCookies { manager.flush() }
    }
}
