/*
 * Hosts one web page inside a fragment, using an AgentWeb instance whose WebView is a ZWYWebView
 * that also carries a JavaScript bridge. The WebModel in the arguments bundle drives the title bar
 * and pull-to-refresh, and decides whether the content loads as a link or as inline HTML. initView
 * builds the web stack, registers the bridge handlers that page scripts call to open pages, log
 * out, scan, share, switch tabs and pay, and then loads the page. Each call to initLoadUrl
 * replaces mAgentWeb. Pull-to-refresh reloads the page, and the web client ends the refresh when
 * loading finishes, while the fragment lifecycle callbacks are forwarded to AgentWeb.
 */
package com.galnelix.aihealth.ui.web

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import cn.bertsir.zbar.QrManager
import cn.sharesdk.onekeyshare.OnekeyShare
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.TLog
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.MainActivity
import com.galnelix.aihealth.R
import com.galnelix.aihealth.WooApp
import com.galnelix.aihealth.base.BaseFragment
import com.galnelix.aihealth.data.model.UrlBean
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.events.MessageEvent
import com.galnelix.aihealth.ext.DisableRefreshTitleList
import com.galnelix.aihealth.ext.getQrConfig
import com.galnelix.aihealth.flutter.ZWYFlutterManger
import com.galnelix.aihealth.ui.device.WebViewModel
import com.galnelix.aihealth.ui.splash.SplashActivity
import com.galnelix.aihealth.util.CacheUtil
import java.lang.reflect.Method
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.yesButton
import org.json.JSONException
import org.json.JSONObject

/**
 * Every setting comes from mWebModel. mAgentWeb exists only after initLoadUrl has run, so the
 * title-bar back handler, the refresh listener and the lifecycle overrides depend on initView
 * having completed first.
 */
class WebDetailFragment : BaseFragment(R.layout.fragment_web_detail) {

    /**
     * Bridge-capable WebView that is handed to AgentWeb. Handlers registered on it answer calls
     * from page scripts, and removeYL and removeStore run script through it.
     */
    private lateinit var mBridgeWebView: ZWYWebView
    /**
     * Filled from the arguments bundle in initBundle. onViewCreated and every handler read it, so
     * reading it before initBundle throws, because it is lateinit.
     */
    lateinit var mWebModel: WebModel
    /**
     * Cleared by initLoadUrl after each load; nothing in this class sets it to true.
     */
    var updateDeviceRefresh = false
    /**
     * Set to false when the received page title appears in DisableRefreshTitleList. canRefresh
     * checks it before it allows a pull.
     */
    private var mEnableRefresh = true

    /**
     * Result of preWeb.go or preWeb.get, assigned again every time initLoadUrl runs.
     */
    private lateinit var mAgentWeb: AgentWeb
    private lateinit var mRefreshlayout: RefreshLayout

    /**
     * Built and readied once in initView but not yet loaded; initLoadUrl turns it into mAgentWeb.
     */
    private lateinit var preWeb: AgentWeb.PreAgentWeb

    private val viewModel: WebViewModel by activityViewModels()

    companion object {

        // Bundle key under which newInstance stores the WebModel and initBundle reads it back.
        private const val KEY_WEB_MODEL = "KEY_WEB_MODEL"
        // Key that updateDevice posts with the value true in a sticky EventBus MessageEvent, so a
        // subscriber that registers later still receives the latest one.
        val KEY_UPDATE_DEVICE = "KEY_UPDATE_DEVICE"

        // Replaces whatever fragment is in fragmentContainerId with a new WebDetailFragment whose
        // arguments hold params under KEY_WEB_MODEL. It commits the transaction itself and returns
        // nothing.
        fun newInstance(manager: FragmentManager, params: WebModel, fragmentContainerId: Int) {
            TLog.d("mWebModel params :" + params)
            val transaction = manager.beginTransaction()
            transaction.replace(
                fragmentContainerId,
                WebDetailFragment::class.java,
                bundleOf(KEY_WEB_MODEL to params)
            )
            transaction.commit()
        }

        // Returns true only for a non-empty URL that begins with one fixed https prefix.
        fun isWXH5Pay(url: String): Boolean {
            if (url.isEmpty()) return false
            return url.startsWith("https://wx.tenpay.com")
        }
    }

    /**
     * Refresh setup runs before toolbar setup, and both read mWebModel, so initBundle must already
     * have filled it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRefresh(view, mWebModel.needRefresh)
        setupToolBar()
    }

    /**
     * A missing argument bundle or parcel fails at once with IllegalArgumentException, so the
     * fragment never runs without a WebModel.
     */
    override fun initBundle() {
        mWebModel = arguments?.getParcelable(KEY_WEB_MODEL)
            ?: throw IllegalArgumentException("params is not null")
    }

    /**
     * Shows a back arrow only when back is set, a close icon when isClose is set, and a right text
     * title on device pages. The listener below picks its actions from the same flags.
     */
    private fun setupToolBar() {
        if (mWebModel.back) {
            requireView().findViewById<TitleBar>(R.id.toolbar)
                .setLeftIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_back))
        } else {
            requireView().findViewById<TitleBar>(R.id.toolbar).setLeftIcon(null)
        }
        if (mWebModel.isClose) {
            requireView().findViewById<TitleBar>(R.id.toolbar)
                .setRightIcon(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.ic_action_name
                    )
                )
        }
        if (mWebModel.isDevice) {
            requireView().findViewById<TitleBar>(R.id.toolbar).rightTitle = "配网"
        }
        requireView().findViewById<TitleBar>(R.id.toolbar).title = mWebModel.title
        requireView().findViewById<TitleBar>(R.id.toolbar)
            .setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar?) {
                    // Steps back through the web history first; the host activity finishes only
                    // when AgentWeb reports there is nothing to go back to.
                    if (!mAgentWeb.back())
                        activity?.finish()
                }

                override fun onTitleClick(titleBar: TitleBar?) {
                }

                // isClose takes precedence over isDevice: a model with both flags set finishes the
                // activity and never opens the menu.
                override fun onRightClick(titleBar: TitleBar?) {
                    if (mWebModel.isClose) {
                        activity?.finish()
                    } else {
                        onDeviceHandle(titleBar)
                    }
                }
            })
    }

    /**
     * Does nothing unless isDevice is set. Otherwise it pops up a menu anchored to the title bar's
     * right view, and each of the four items opens the same Flutter page with a different
     * deviceType.
     */
    fun onDeviceHandle(titleBar: TitleBar?) {
        if (mWebModel.isDevice) {
            val menu =
                PopupMenu(context, titleBar?.rightView)
            menu.menuInflater.inflate(R.menu.config_wifi_menu, menu.menu) //设置item布局
            menu.setOnMenuItemClickListener { item: MenuItem ->
                val bundle = Bundle()
                bundle.putString("title", item.title.toString())
                when (item.itemId) {
                    R.id.option_ble_tuya -> {
                        // Flutter receives arguments shaped as {data: {deviceType: ...}}, and only
                        // the deviceType string differs among the four branches.
                        val arguments: HashMap<String, Any?> = HashMap()
                        val data: HashMap<String, Any?> = HashMap()
                        data["deviceType"] = "healthBed"
                        arguments["data"] = data
                        ZWYFlutterManger.openFlutterPage("tuyaConfigWifiStep1", arguments)
                    }
                    R.id.option_config_seat -> {
                        val arguments: HashMap<String, Any?> = HashMap()
                        val data: HashMap<String, Any?> = HashMap()
                        data["deviceType"] = "assessment"
                        arguments["data"] = data
                        ZWYFlutterManger.openFlutterPage("tuyaConfigWifiStep1", arguments)
                    }

                    R.id.option_config_tuya -> {
                        val arguments: HashMap<String, Any?> = HashMap()
                        val data: HashMap<String, Any?> = HashMap()
                        data["deviceType"] = "fat"
                        arguments["data"] = data
                        ZWYFlutterManger.openFlutterPage("tuyaConfigWifiStep1", arguments)
                    }

                    R.id.option_config_wifi -> {
                        val arguments: HashMap<String, Any?> = HashMap()
                        val data: HashMap<String, Any?> = HashMap()
                        data["deviceType"] = "sleep"
                        arguments["data"] = data
                        ZWYFlutterManger.openFlutterPage("tuyaConfigWifiStep1", arguments)
                    }
                }
                // Returning true marks every click as consumed, including item ids that match no
                // branch above.
                true
            }
            //VERSION.SDK_INT获取底层系统的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                menu.setForceShowIcon(true)
            } else {
                // 利用反射 强制显示菜单图标
                try {
                    // Scans the declared fields for the one named mPopup, makes it accessible and
                    // calls setForceShowIcon(true) on its value. Any reflection failure is only
                    // printed, and the menu is still shown.
                    val fields = menu.javaClass.declaredFields
                    for (field in fields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field[menu]
                            val cls = Class.forName(menuPopupHelper.javaClass.name)
                            val setForceIcons: Method =
                                cls.getMethod("setForceShowIcon", Boolean::class.java)
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            menu.show()
        }
    }

    /**
     * Configures the layout so that only pull-down refresh can happen, and sends every pull
     * through canRefresh.
     */
    private fun setupRefresh(view: View, needRefresh: Boolean) {
        mRefreshlayout = view.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        mRefreshlayout.setEnableAutoLoadMore(false)
        mRefreshlayout.setEnableOverScrollDrag(false)
        mRefreshlayout.setEnableOverScrollBounce(false)
        mRefreshlayout.setEnableHeaderTranslationContent(false)
        mRefreshlayout.setEnableRefresh(needRefresh)
        mRefreshlayout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            // A pull is allowed only when refresh is enabled, the model URL contains a fixed host
            // prefix and the page is scrolled to the top. For example, scrollY 0 allows the pull
            // and scrollY 120 blocks it. An exception while reaching the WebView yields false.
            override fun canRefresh(content: View?): Boolean {
                return if (mEnableRefresh && mWebModel.url.contains("http://wx.vendor-app.example/")) {
                    try {
                        mAgentWeb.webCreator.webView.scrollY <= 0
                    } catch (e: Exception) {
                        TLog.e("canRefresh err")
                        false
                    }
                } else {
                    false
                }
            }

            override fun canLoadMore(content: View?): Boolean {
                return false
            }
        })
        // Reloads the page and ends the refresh after 2000 ms as a fallback; onPageFinished
        // usually ends it sooner through endRefresh.
        mRefreshlayout.setOnRefreshListener {
            mAgentWeb.urlLoader.reload()
            mRefreshlayout.finishRefresh(2000)
        }
    }

    /**
     * Called from onPageFinished, so every finished load closes the refresh header, even when no
     * pull started it.
     */
    private fun endRefresh() {
        mRefreshlayout.finishRefresh()
    }

    /**
     * Builds the WebView and AgentWeb and registers every bridge handler before the first load is
     * started.
     */
    override fun initView(savedInstanceState: Bundle?) {

        mBridgeWebView = ZWYWebView(activity)
        mBridgeWebView.isVerticalScrollBarEnabled = true
        mBridgeWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // The chain places the WebView in webContent so that it fills the container, adds the
        // default progress indicator, and shows fragment_error_page on main-frame errors, with the
        // whole layout acting as the retry target.
        preWeb = AgentWeb.with(this)
            .setAgentWebParent(requireView().findViewById<LinearLayout>(R.id.webContent), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(-1, 2)
            .setWebChromeClient(object : com.just.agentweb.WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Only pages opened without a title take the document title. For example, a
                    // 14-character title becomes its first 10 characters plus "...", while a
                    // 10-character title is shown unchanged.
                    if (mWebModel.title.isNullOrBlank()) {
                        val newTitle = if (title!!.length > 10) {
                            title.substring(0, 10) + "..."
                        } else {
                            title
                        }
                        requireView().findViewById<TitleBar>(R.id.toolbar).title = newTitle

                        //禁用下拉标题
                        mEnableRefresh = DisableRefreshTitleList.indexOf(title) == -1
                    }
                }
            })
            .setWebViewClient(getWebViewClient())
            .setWebView(mBridgeWebView)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.fragment_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID -1表示点击整个布局都刷新， 0表示不刷新
            .createAgentWeb()
            .ready()

        // Parses the script's JSON into a UrlBean. Malformed JSON leaves it null and shows a
        // data-error toast, and a null url shows an empty-link toast. Otherwise a new WebActivity
        // opens with the url, title, isClose and needRefresh.
        mBridgeWebView.registerHandler("toDetail") { data: String?, function: CallBackFunction ->
            var urlBean: UrlBean? = null
            val gson = Gson()
            try {
                urlBean = gson.fromJson(data, UrlBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            if (urlBean != null) {
                if (urlBean.url != null) {
                    WebActivity.startActivity(
                        requireActivity(),
                        WebModel(
                            urlBean.url!!,
                            urlBean.title,
                            isClose = urlBean.isClose,
                            needRefresh = urlBean.needRefresh
                        )
                    )
                } else {
                    RxToast.showToast("进入详情失败，链接为空")
                }
            } else {
                RxToast.showToast("进入详情失败，数据异常")
            }
        }

        // Clears the page's stored keys, removes all cookies if a fixed shop host has any, empties
        // the saved token, and restarts at SplashActivity with all other activities finished.
        mBridgeWebView.registerHandler("toLoginOut") { data: String?, function: CallBackFunction ->
            removeStore()
            val cookiesByUrl = AgentWebConfig.getCookiesByUrl("https://wx.partner-shop.example")
            if (cookiesByUrl != null && cookiesByUrl.isNotEmpty()) {
                AgentWebConfig.removeAllCookies()
            }
            CacheUtil.setToken("")
            RxActivityTool.skipActivityAndFinishAll(requireContext(), SplashActivity::class.java)
        }
        // Posts the device-update event before popping activities, so the screen left on top can
        // receive the sticky event.
        mBridgeWebView.registerHandler("backIndex") { data: String?, function: CallBackFunction ->
            updateDevice()
            popToTabRoot()
        }
        // Posts the device-update event, then reloads the current model's page from scratch
        // through initLoadUrl.
        mBridgeWebView.registerHandler("updateDevice") { data: String?, function: CallBackFunction ->
            updateDevice()
            initLoadUrl()
        }
        // Starts a QR scan and passes the scanned content back to the page through the bridge
        // callback.
        mBridgeWebView.registerHandler("scanQRCode") { data: String?, function: CallBackFunction ->
            QrManager.getInstance().init(
                getQrConfig()
            ).startScan(
                activity
            ) { result -> function.onCallBack(result.content) }
        }
        // Opens the share sheet only when the JSON parses; otherwise nothing happens and the page
        // gets no reply.
        mBridgeWebView.registerHandler("share") { data: String?, function: CallBackFunction ->
            var urlBean: UrlBean? = null
            val gson = Gson()
            try {
                urlBean = gson.fromJson(data, UrlBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            if (urlBean != null) {
                showShare(urlBean)
            }
        }
        // Switches the host activity's tab; this requires the fragment to be hosted by
        // MainActivity, because of the cast.
        mBridgeWebView.registerHandler("toPageIndex") { data: String?, function: CallBackFunction ->
            var urlBean: UrlBean? = null
            val gson = Gson()
            try {
                urlBean = gson.fromJson(data, UrlBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            if (urlBean != null) {
                (requireActivity() as MainActivity).selectTabIndex(urlBean.pageIndex)
            }
        }
        // Passes userName and path from the parsed bean to the app-level launcher; unparseable
        // JSON does nothing.
        mBridgeWebView.registerHandler("toMinApp") { data: String?, function: CallBackFunction ->
            var urlBean: UrlBean? = null
            val gson = Gson()
            try {
                urlBean = gson.fromJson(data, UrlBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            if (urlBean != null) {
                WooApp.instance().launchMinApp(urlBean.userName, urlBean.path)
            }
        }

        // The same JSON is read twice: Gson fills the UrlBean, and a separate JSONObject pulls out
        // the package field, which is then stored into payPackage.
        mBridgeWebView.registerHandler("toPayWX") { data: String?, function: CallBackFunction ->
            var urlBean: UrlBean? = null
            val gson = Gson()
            try {
                urlBean = gson.fromJson(data, UrlBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }

            // On a JSON error the try expression yields Unit, which then fails the String cast
            // below.
            val payPackage = try {
                JSONObject(data).get("package")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // When package is absent or is not a string, the handler returns without paying.
            // Otherwise payByWX receives the bean and the callback, so it can answer the page.
            urlBean?.payPackage = payPackage as? String ?: return@registerHandler
            if (urlBean != null) {
                WooApp.instance().payByWX(urlBean, function)
            }
        }

        // First load happens only after all handlers are in place.
        initLoadUrl()

        // After every draw, removeYL checks the current URL and may schedule an element-hiding
        // script.
        mBridgeWebView.setOnDrawListener {
            removeYL(mBridgeWebView.url.toString())
        }
    }

    /**
     * Builds script fragments for three URL patterns. When any pattern matches, it defines
     * hideOther from the fragments and runs it 500 ms later. For example, on a goods-detail URL
     * only shareBtns is filled, so hideOther removes the first item and icon-item elements if they
     * are present.
     */
    private fun removeYL(url: String) {
        var shareBtns = ""
        var shareLogo = ""
        var doSth = ""

        if (url.contains("wx.partner-shop.example/dealnj/goodsDetail")) {
            shareBtns =
                "let shareBtn = document.getElementsByClassName('item')[0];if (shareBtn != null){shareBtn.remove();}" +
                        "let shareBtn2 = document.getElementsByClassName('icon-item')[0];if (shareBtn2 != null){shareBtn2.remove();}"
        }

        if (url.contains("wx.partner-shop.example/v/list")) {
            shareLogo =
                "let item = document.getElementsByClassName('mpcont')[0].childNodes[2];if (item != null){item.remove();} let goAppBtn = document.getElementsByClassName('goApp')[0];if(goAppBtn != null){goAppBtn.remove();}"
        }

        if (url.contains("wx.partner-shop.example/activate/miss")) {
            doSth = "document.getElementsByClassName('btn-primary mr30')[0].style.display='none';" +
                    "document.getElementsByClassName('miss_main')[0].style.display='none';"
        }

        // For any other URL all three strings stay empty, so no script and no delayed task is
        // posted.
        if (shareBtns.isNotEmpty() || shareLogo.isNotEmpty() || doSth.isNotEmpty()) {
            val jsCode = "javascript:function hideOther() {" +
                    shareBtns + shareLogo + doSth +
                    "}"
            // Handler() binds to the calling thread's looper. The first call defines hideOther in
            // the page and the second invokes it, so the definition must come first.
            Handler().postDelayed({

                //执行js代码
                mBridgeWebView.evaluateJavascript(jsCode, null)

                mBridgeWebView.evaluateJavascript("javascript:hideOther();", null)

            }, 500)
        }
    }

    /**
     * 加载页面：isUrl 为 true 时按链接加载，否则把 url 当作 HTML 内容加载
     */
    fun initLoadUrl() {
        // go both creates the page and starts loading it. get only creates it, so the HTML branch
        // loads the string itself, with no base URL and no history URL.
        if (mWebModel.isUrl) {
            mAgentWeb = preWeb.go(mWebModel.url)
        } else {
            mAgentWeb = preWeb.get()
            mAgentWeb.urlLoader.loadDataWithBaseURL(
                null,
                mWebModel.url,
                "text/html",
                "UTF-8",
                null
            ) //这种方法可以直接加载包含页面内容的字符串，可以设置BaseURL
        }
        // Runs after either branch, so every load turns off the scroll-container flag and resets
        // updateDeviceRefresh.
        mAgentWeb.webCreator.webView.setScrollContainer(false)
        updateDeviceRefresh = false
    }

    /**
     * Finishes activities from the top of RxActivityTool's stack, one per pass, until MainActivity
     * is on top or only one activity remains. For example, the stack [Main, Web, Web] stops after
     * two pops with Main on top.
     */
    fun popToTabRoot() {
        while (true) {
            val aClass = RxActivityTool.activityStack
                ?.lastElement()?.javaClass
            if (aClass == MainActivity::class.java) {
                return
            }
            RxActivityTool.activityStack?.pop()?.finish()
            if (RxActivityTool.activityStack?.size == 1) {
                return
            }
        }
    }

    /**
     * Each share field falls back to a fixed default when the bean's value is null or empty, and
     * the link falls back to the page's own model URL.
     */
    private fun showShare(urlBean: UrlBean) {
        val oks = OnekeyShare()
        oks.setTitle(if (!urlBean.shareTitle.isNullOrEmpty()) urlBean.shareTitle else "好睡报告")
        oks.setText(if (!urlBean.shareContent.isNullOrEmpty()) urlBean.shareContent else "我的健康睡眠报告")
        oks.setImageUrl(if (!urlBean.shareImgUrl.isNullOrEmpty()) urlBean.shareImgUrl else "http://online.vendor-app.example:9530/showImg.jpg")
        oks.setUrl(if (!urlBean.url.isNullOrEmpty()) urlBean.url else mWebModel.url)
        oks.show(context)
    }

    /**
     * Sticky posting keeps the event available to subscribers that register after it was sent.
     */
    private fun updateDevice() {
        EventBus.getDefault().postSticky(MessageEvent().put(KEY_UPDATE_DEVICE, true))
    }

    /**
     * Forwards the pause to AgentWeb before the fragment's own handling; onResume and
     * onDestroyView below do the same for their events.
     */
    override fun onPause() {
        mAgentWeb.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        mAgentWeb.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

    /**
     * 判断是否安装微信客户端
     *
     * @return true 已安装  false 未安装
     */
    fun hadInstalledWechat(): Boolean {
        // A null context or package list leaves the result false; otherwise the loop stops at the
        // first package whose name matches.
        var hasInstalled = false
        val pm = context?.packageManager
        val pinfo = pm?.getInstalledPackages(0) //获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                if (pinfo[i].packageName == "com.tencent.mm") {
                    hasInstalled = true
                    break
                }
            }
        }
        return hasInstalled
    }

    /**
     * Joins three localStorage removals into one script and runs it in the current page before
     * logout clears the cookies and the token.
     */
    private fun removeStore() {
        var sendStore = ""
        sendStore += removeKey("TOKEN")
        sendStore += removeKey("primaryUser")
        sendStore += removeKey("currentUser")
        System.out.print("js $sendStore")
        mBridgeWebView.evaluateJavascript(sendStore, null)
    }

    /**
     * Produces one statement, so consecutive results can be concatenated into a single script.
     */
    private fun removeKey(key: String): String {
        return "localStorage.removeItem('$key');"
    }

    /**
     * Wraps the bridge's own client, so its URL handling and page-finished hook still run, while
     * this client adds payment-scheme handling and the end of refresh.
     */
    private fun getWebViewClient(): com.just.agentweb.WebViewClient {
        return object : com.just.agentweb.WebViewClient() {

            /**
             * Created once per client for the same WebView; both URL overrides and onPageFinished
             * delegate to it.
             */
            var mBridgeWebViewClient: BridgeWebViewClient = BridgeWebViewClient(mBridgeWebView)

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                TLog.d("-- shouldOverrideUrlLoading--------- url:$url")
                return mBridgeWebViewClient.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                TLog.d("-- shouldOverrideUrlLoading url:" + request.url)
                if (url.startsWith("weixin://")) //如果是微信Scheme协议
                {
                    if (!hadInstalledWechat()) {
                        tipInstallWX(view)
                        return true
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) //如果是支付宝Scheme协议
                {
                    try {
                        context!!.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: Exception) {
                        tipInstallZFB()
                    }
                    return true
                }

                // URLs the bridge handles stop here. An exception from AgentWeb's default handling
                // counts as not overridden.
                if (mBridgeWebViewClient.shouldOverrideUrlLoading(view, request.url.toString())) {
                    return true
                }
                return try {
                    super.shouldOverrideUrlLoading(view, request)
                } catch (e: Exception) {
                    false
                }
            }

            /**
             * The dialog can be closed only with its button, which moves the WebView back one
             * page.
             */
            private fun tipInstallWX(webView: WebView) {
                if (context != null) {
                    val alertDialog = context?.alert("未检测到微信客户端，请安装后重试。", null) {
                        yesButton { webView.goBack() }
                    }?.show() as AlertDialog?
                    alertDialog?.setCanceledOnTouchOutside(false)
                }
            }

            /**
             * Same prompt, but the button steps back through AgentWeb rather than the raw WebView.
             */
            private fun tipInstallZFB() {
                if (context != null) {
                    val alertDialog = context?.alert("未检测到支付宝客户端，请安装后重试。", null) {
                        yesButton { this@WebDetailFragment.mAgentWeb.back() }
                    }?.show() as AlertDialog?
                    alertDialog?.setCanceledOnTouchOutside(false)
                }
            }

            // 开始加载的时候
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                TLog.e("-- onPageStarted url:$url")
            }

            // 页面加载结束
            override fun onPageFinished(view: WebView, url: String) {
                // Lets the bridge finish its page setup first, then ends any refresh in progress.
                super.onPageFinished(view, url)
                mBridgeWebViewClient.onPageFinished(view, url)
                endRefresh()

            }
        }
    }
}
