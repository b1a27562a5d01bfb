/*
 * Sets up process-wide state as the app's Application, all in onCreate: a static instance reached
 * through instance(), key-value storage, the title bar style, a lifecycle observer that tracks
 * activities and foreground changes, and the Flutter engine bridge. Third-party SDKs (crash
 * reporting, push, WeChat, Tuya, the Flutter native listener) start only when initSDK is called.
 * initSDK must run before launchMinApp or payByWX, since both use wechatApi. A WeChat payment
 * keeps its bridge callback in payCallback until wxPayResult delivers the outcome.
 */
package com.galnelix.aihealth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.hjq.bar.TitleBar
import com.hjq.bar.style.LightBarStyle
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostSetupOptions
import com.mob.MobSDK
import com.mob.pushsdk.MobPush
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.RxTool
import com.tamsiree.rxkit.TLog
import com.tamsiree.rxkit.view.RxToast
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.galnelix.aihealth.data.model.UrlBean
import com.galnelix.aihealth.flutter.MyFlutterBoostDelegate
import com.galnelix.aihealth.flutter.ZWYFlutterManger
import com.galnelix.aihealth.ui.splash.SplashActivity
import io.flutter.app.FlutterApplication
import io.flutter.embedding.engine.FlutterEngine
import io.reactivex.plugins.RxJavaPlugins

class WooApp : FlutterApplication() {

    companion object {
        private var instance: WooApp? = null
        /**
         * Throws if called before onCreate has set instance, so callers need the Application to be
         * created first.
         */
        fun instance() = instance!!
    }

    /**
     * Filled asynchronously by the registration-id callback in initSDK, so it may not be set yet
     * when read.
     */
    var pushRegId = ""
    /**
     * Assigned only in regToWx, reached through initSDK; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wechatApi: IWXAPI
    /**
     * Holds at most one pending payment callback; payByWX sets it and wxPayResult clears it once
     * answered.
     */
    private var payCallback: CallBackFunction? = null

    override fun onCreate() {
        super.onCreate()
        // Set first so anything run later in startup can already use instance().
        instance = this
        // MMKV must be initialized before any of its stores is opened.
        MMKV.initialize(this)
        RxTool.init(this)
        setupTitleBar()
        // Registered before any activity starts, so the foreground counter sees every start and
        // stop.
        registerActivityLifecycleCallbacks(StatisticActivityLifecycleCallback(this))
        //固定显示日间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setupFlutterBoost()
    }

    private fun setupTitleBar() {
        // Keeps the light style but makes the title, left and right views AppCompatTextView, for
        // every TitleBar created after this call.
        TitleBar.setDefaultStyle(object : LightBarStyle() {
            override fun newTitleView(context: Context): TextView = AppCompatTextView(context)
            override fun newLeftView(context: Context): TextView = AppCompatTextView(context)
            override fun newRightView(context: Context): TextView = AppCompatTextView(context)
        })
    }

    fun setupFlutterBoost() {
        val options = FlutterBoostSetupOptions.Builder()
            .build()

        // Passes the app, the delegate and a callback run with each created FlutterEngine; options
        // stay at builder defaults.
        FlutterBoost.instance().setup(
            this@WooApp,
            MyFlutterBoostDelegate(),
            { engine: FlutterEngine -> engine.plugins },
            options
        )
    }

    private fun setupTuyaSDK(){
        val appId = "YOUR_TUYA_APP_KEY"
        val appSecret = "YOUR_TUYA_APP_SECRET"
        TuyaHomeSdk.init(this, appId, appSecret)
    }

    /**
     * Not called from onCreate, so every SDK below stays off until a caller invokes this.
     */
    fun initSDK() {
        // 如果给你们使用的包名和创建bug提供的包名不一致 请使用 initCrashReport(Context context, StrategyBean strategy);
        CrashReport.initCrashReport(getApplicationContext())
        MobSDK.init(this);
        MobSDK.submitPolicyGrantResult(true, null)
        MobPush.getRegistrationId {
            //获取registrationId
            pushRegId = it
            TLog.e("regId: $it")
        }
        //注册图标
        MobPush.setNotifyIcon(R.drawable.ic_stat_notification)
        regToWx()
        // Sends errors RxJava cannot deliver to a log line instead of the default handler, which
        // would otherwise crash the process.
        RxJavaPlugins.setErrorHandler { throwable ->
            TLog.e("RxErrorHandler  " + throwable.message)
        }
        setupTuyaSDK()
        ZWYFlutterManger.shared().addNativeListener(this)
    }

    private fun regToWx() {
        wechatApi = WXAPIFactory.createWXAPI(
            applicationContext, "YOUR_WX_APP_ID", true
        )
        wechatApi.registerApp("YOUR_WX_APP_ID")
    }

    fun launchMinApp(userName:String, path:String){
        // Stops early with a toast when WeChat is absent, so no request is sent.
        if (!wechatApi.isWXAppInstalled()){
            RxToast.error("请先安装微信客户端后，再重试！")
            return
        }
        val req = WXLaunchMiniProgram.Req();
        req.userName = userName; //拉起的小程序的username
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0; /// 可选打开 开发版，体验版和正式版
        wechatApi.sendReq(req)
    }

    fun payByWX(params: UrlBean, callback:CallBackFunction){
        val req = PayReq()
        req.appId = params.appId //你的微信appid
        req.partnerId = params.partnerId //商户号
        req.prepayId = params.payPackage //预支付交易会话ID
        req.packageValue = "Sign=SHA256withRSA" //扩展字段
        req.nonceStr = params.nonceStr //随机字符串
        req.timeStamp = params.timestamp //时间戳
        req.sign = params.paySign //签名
        // Stored before sendReq so the result can be answered later; a second payByWX before a
        // result replaces the earlier callback, which is then never answered.
        this.payCallback = callback
        wechatApi.sendReq(req)
    }

    /**
     * Answers the pending callback once with Gson JSON such as {"status":true,"message":"ok"},
     * then clears it, so a repeated or unmatched result does nothing.
     */
    fun wxPayResult(status:Boolean, message:String){
        try{
            if (this.payCallback == null) return
            val resultMap = mapOf("status" to status, "message" to message)
            val res = Gson().toJson(resultMap)
            this.payCallback?.onCallBack(res)
            this.payCallback = null
        }catch (e:Exception){
            System.out.print('e')
        }

    }

    /**
     * Counts started activities to log foreground and background switches, keeps RxActivityTool's
     * activity list in step with creation and destruction, and sends recreated activities back to
     * SplashActivity.
     */
    class StatisticActivityLifecycleCallback(private val context: Context) : Application.ActivityLifecycleCallbacks {
        /**
         * 当前处于前台的activity数量
         */
        private var foregroundActivities = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            //记录此activity
            RxActivityTool.addActivity(activity)
            //如果savedInstanceState不为空跳转到入口页面
            if (null != savedInstanceState) {
                // Any activity created with non-null saved state starts SplashActivity; NEW_TASK
                // is needed because the intent is started from the application context.
                val intent = Intent(activity, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        private var isChangingConfiguration = false
        /**
         * Example: one activity starts, so the count goes 0→1 and foreground is logged. On
         * rotation it stops (1→0, background logged, flag set true). The new instance then starts
         * (0→1), the flag suppresses the foreground line, and it resets to false.
         */
        override fun onActivityStarted(activity: Activity) {
            //如果前台的activity数量等于0，说明应用从后台切换到前台
            if (++foregroundActivities == 1) {
                // 应用切到前台
                if (!isChangingConfiguration) {
                    TLog.d("--- 应用切到前台 --- isAppOnBackground")
                }
            }
            isChangingConfiguration = false
        }


        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            //如果前台的activity数量减少到0，说明应用从前台切换到后台
            if (--foregroundActivities == 0) {
                TLog.d("--- 应用切到后台 ---isAppOnBackground")
                // 应用切到后台
            }
            // Read after the decrement so the next onActivityStarted can tell a configuration
            // change from a real return to the foreground.
            isChangingConfiguration = activity.isChangingConfigurations
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            //移除此activity的记录
            RxActivityTool.removeActivity(activity)
        }
    }

}
