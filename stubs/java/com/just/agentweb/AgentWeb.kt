// Stands in for AgentWeb (com.just.agentweb.AgentWeb): puts a WebView, a thin progress indicator and
// an optional main-frame error page into a parent view, and wraps loading, back and lifecycle.
package com.just.agentweb

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

class AgentWeb private constructor(b: AgentBuilder) {

    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    /** Holds the WebView ([webView]); its parent is [container], which sits in the given parent. */
    class WebCreator internal constructor(val webView: WebView)

    val webCreator: WebCreator
    val urlLoader = UrlLoader()
    val webLifeCycle = WebLifeCycle()

    /** FrameLayout added to the parent given to setAgentWebParent; holds WebView, indicator, error view. */
    val container: FrameLayout

    /** The default indicator (horizontal ProgressBar at the top), or null without useDefaultIndicator. */
    val indicator: ProgressBar?

    /** The inflated main-frame error layout, once an error was shown (VISIBLE while shown). */
    var errorView: View? = null
        private set

    private val parent: ViewGroup = requireNotNull(b.parent) { "setAgentWebParent not called" }
    private val errorLayout = b.errorLayout
    private val errorClickId = b.errorClickId
    private var errorInLoad = false

    init {
        val context = b.fragment.requireContext()
        val webView = b.webView ?: WebView(context)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webCreator = WebCreator(webView)
        container = FrameLayout(context)
        container.addView(webView, FrameLayout.LayoutParams(-1, -1))
        // The indicator is a stock horizontal ProgressBar that onProgress shows for progress 0 to
        // 99, whereas AgentWeb draws its own indicator view.
        indicator = if (b.indicatorHeightDp < 0) null else
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                isIndeterminate = false
                max = 100
                visibility = View.GONE
                if (b.indicatorColor != -1) progressTintList = ColorStateList.valueOf(b.indicatorColor)
                val px = maxOf(1, (b.indicatorHeightDp * context.resources.displayMetrics.density + 0.5f).toInt())
                container.addView(this, FrameLayout.LayoutParams(-1, px, Gravity.TOP))
            }
        parent.addView(container, b.parentParams ?: ViewGroup.LayoutParams(-1, -1))

        webView.settings.javaScriptEnabled = true
        // STRICT_CHECK here only turns off file access, whereas in AgentWeb it governs JavaScript
        // objects injected on old Android versions, which this stub does not handle.
        if (b.securityType == SecurityType.STRICT_CHECK) {
            @Suppress("DEPRECATION")
            webView.settings.apply {
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
        }
        val client = b.webViewClient ?: WebViewClient()
        client.pageListener = object : WebViewClient.PageListener {
            override fun onPageStarted() {
                errorInLoad = false
            }

            override fun onPageFinished() {
                if (!errorInLoad) hideError()
            }

            override fun onMainFrameError() = showError()
        }
        webView.webViewClient = client
        val chrome = b.webChromeClient ?: WebChromeClient()
        chrome.progressListener = WebChromeClient.ProgressListener { onProgress(it) }
        webView.webChromeClient = chrome
    }

    fun ready(): PreAgentWeb = PreAgentWeb(this)

    /** Goes back in the WebView's history: true when it could, false otherwise. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    private fun onProgress(progress: Int) {
        indicator?.let {
            it.progress = progress
            it.visibility = if (progress in 0..99 && errorView?.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    private fun showError() {
        errorInLoad = true
        // Without setMainFrameErrorView, no error page appears here and the WebView stays visible,
        // whereas AgentWeb falls back to its own default error layout.
        if (errorLayout == 0) return
        val view = errorView ?: LayoutInflater.from(container.context).inflate(errorLayout, container, false).also { v ->
            container.addView(v, FrameLayout.LayoutParams(-1, -1))
            val target = when (errorClickId) {
                -1 -> v
                0 -> null
                else -> v.findViewById(errorClickId)
            }
            target?.setOnClickListener { urlLoader.reload() }
            errorView = v
        }
        view.visibility = View.VISIBLE
        webCreator.webView.visibility = View.GONE
        indicator?.visibility = View.GONE
    }

    private fun hideError() {
        errorView?.visibility = View.GONE
        webCreator.webView.visibility = View.VISIBLE
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun go(url: String): AgentWeb {
            agentWeb.urlLoader.loadUrl(url)
            return agentWeb
        }

        fun get(): AgentWeb = agentWeb
    }

    inner class UrlLoader {
        /** Hides a shown error page and reloads the current page. */
        fun reload() {
            errorInLoad = false
            hideError()
            webCreator.webView.reload()
        }

        fun loadUrl(url: String) {
            errorInLoad = false
            webCreator.webView.loadUrl(url)
        }

        fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
            errorInLoad = false
            webCreator.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }
    }

    inner class WebLifeCycle {
        /**
         * Only this WebView is paused and resumed, whereas AgentWeb's lifecycle also pauses and
         * resumes the WebView timers, which this stub leaves running.
         */
        fun onPause() = webCreator.webView.onPause()

        fun onResume() = webCreator.webView.onResume()

        /** Removes the views from the parent and destroys the WebView. */
        fun onDestroy() {
            val webView = webCreator.webView
            container.removeView(webView)
            parent.removeView(container)
            webView.destroy()
        }
    }

    class AgentBuilder internal constructor(internal val fragment: Fragment) {
        internal var parent: ViewGroup? = null
        internal var parentParams: ViewGroup.LayoutParams? = null
        internal var indicatorColor = -1
        internal var indicatorHeightDp = -1
        internal var webChromeClient: WebChromeClient? = null
        internal var webViewClient: WebViewClient? = null
        internal var webView: WebView? = null
        internal var securityType = SecurityType.DEFAULT_CHECK
        internal var errorLayout = 0
        internal var errorClickId = 0

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            parentParams = params
        }

        /** [color] -1 keeps the theme's progress colour; [heightDp] is the bar's height in dp. */
        fun useDefaultIndicator(color: Int, heightDp: Int) = apply {
            indicatorColor = color
            indicatorHeightDp = heightDp
        }

        fun setWebChromeClient(client: WebChromeClient) = apply { webChromeClient = client }

        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }

        fun setWebView(view: WebView) = apply { webView = view }

        fun setSecurityType(type: SecurityType) = apply { securityType = type }

        /** [clickViewId]: id of the view that reloads; -1 = the whole error layout, 0 = none. */
        fun setMainFrameErrorView(layoutRes: Int, clickViewId: Int) = apply {
            errorLayout = layoutRes
            errorClickId = clickViewId
        }

        fun createAgentWeb(): AgentWeb = AgentWeb(this)
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment): AgentBuilder = AgentBuilder(fragment)
    }
}
