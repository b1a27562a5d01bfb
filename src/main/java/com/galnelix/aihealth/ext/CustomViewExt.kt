/*
 * Shared UI and push helpers: open agreement pages in WebActivity, share one loading dialog per
 * activity between the activity and its fragments, load refreshable captcha images, and drive the
 * SMS resend button. Push bundles travel from playload through the two parsers into realPerform,
 * which picks a URL and opens it through openUrl in WebActivity. getQrConfig builds the scanner
 * settings.
 */
package com.galnelix.aihealth.ext

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView

import cn.bertsir.zbar.QrConfig

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.tools.utils.Hashon
import com.tamsiree.rxkit.TLog
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseActivity
import com.galnelix.aihealth.base.BaseFragment
import com.galnelix.aihealth.data.model.PushData
import com.galnelix.aihealth.data.model.WebModel
import com.galnelix.aihealth.ui.web.WebActivity
import com.galnelix.aihealth.util.CacheUtil
import com.galnelix.aihealth.widget.LoadingDialog

import java.util.UUID

/**
 * Opens the user agreement page under BASE_TAB_URL, with the service_agreement string as its
 * title.
 */
fun toServiceActivity(act: Context) {
    WebActivity.startActivity(
        act = act, WebModel(
            url = BASE_TAB_URL + "registerAgree?type=APP_AGREE_USER",
            title = act.getString(R.string.service_agreement)
        )
    )
}

/**
 * Same as toServiceActivity, but for the privacy agreement page and title.
 */
fun toPrivacyActivity(act: Context) {
    WebActivity.startActivity(
        act = act, WebModel(
            url = BASE_TAB_URL + "registerAgree?type=APP_AGREE_PRAVACY",
            title = act.getString(R.string.privacy_agreement)
        )
    )
}

/**
 * 显示加载框
 */
fun BaseActivity.showLoadingDialog(message: String = "加载中...") {
    // The dialog is created on the first call and then reused. The text is updated even if the
    // dialog is already visible, and show runs only when it is hidden, so repeated calls never
    // stack dialogs.
    if (null == loadingDialog) {
        loadingDialog = LoadingDialog(this)
    }
    loadingDialog?.setLoadingMsg(message)
    if (loadingDialog?.isShowing == false) {
        loadingDialog?.show()
    }
}

/**
 * 隐藏加载框
 */
fun BaseActivity.dismissLoadingDialog() {
    // Does nothing if no dialog was ever created; the instance is kept for the next show.
    loadingDialog?.dismiss()
}

fun BaseFragment.showLoadingDialog(message: String = "加载中...") {
    // Forwards to the host activity. It is a no-op when the fragment is detached or its host is
    // not a BaseActivity, and the same applies to the dismiss below.
    activity?.let {
        if (it is BaseActivity) {
            it.showLoadingDialog(message)
        }
    }
}

fun BaseFragment.dismissLoadingDialog() {
    activity?.let {
        if (it is BaseActivity) {
            it.dismissLoadingDialog()
        }
    }
}

/**
 * Loads one image at once and another on every tap. Each load reports a new captcha id, so the
 * caller must keep only the latest one.
 */
fun ImageView.loadVerificationCode(url: String = BASE_IMAGE_URL, onGetCaptchaId: (String) -> Unit) {
    loadUrl(url, onGetCaptchaId)
    setOnClickListener {
        loadUrl(url, onGetCaptchaId)
    }
}

fun ImageView.loadUrl(url: String, onGetCaptchaId: (String) -> Unit) {
    // The id is handed to the caller before the request starts, then appended to the URL.
    // serverUrl is applied only to the request; the log line shows the URL before rewriting. The
    // disk cache is off, and each UUID is unique, so every load fetches a fresh image.
    val uuid = UUID.randomUUID().toString()
    onGetCaptchaId(uuid)
    TLog.d("获取图片验证码地址: $url$uuid")
    Glide.with(this)
        .load(serverUrl(url + uuid))
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(this)
}

/**
 * Call this once per tick. For example, 60 disables the button and shows "60秒重发", while 0 or less
 * re-enables it with the phone_sms label.
 */
fun Button.smsCountDown(time: Long) {
    if (time > 0) {
        isEnabled = false
        text = "${time}秒重发"
    } else {
        isEnabled = true
        text = this.context.getString(R.string.phone_sms)
    }
}

/**
 * Turns the pluginExtra value into a string and parses it with Hashon into a map. The result is
 * null only when that string is empty.
 */
fun parseOPPOPlayload(bundle: Bundle): HashMap<String, Any>? {
    val playload: String = java.lang.String.valueOf(bundle.get("pluginExtra"))
    var parseMap: HashMap<String, Any>? = null
    if (!TextUtils.isEmpty(playload)) {
        val hashon = Hashon()
        parseMap = hashon.fromJson(playload)
    }
    return parseMap
}

/**
 * Returns the extras of the MobPushNotifyMessage stored under "msg", or null when that entry is
 * absent.
 */
fun parseNormalPlayload(bundle: Bundle): HashMap<String, Any>? {
    val nm = bundle.getSerializable("msg") as MobPushNotifyMessage?
    var params: HashMap<String, Any>? = null
    if (nm != null) {
        params = nm.extrasMap as HashMap<String, Any>
    }
    return params
}

/**
 * Any exception is logged under the "MobPush" tag and the push is dropped. This includes a null
 * from either parser hitting `!!`.
 */
fun playload(context: Context, bundle: Bundle) {
    try {
        val keys = bundle.keySet()
        if (keys != null && !keys.isEmpty()) {
            var params = HashMap<String, Any>()
            for (key in keys) {
                if ("pluginExtra" == key) {
                    // A pluginExtra or msg key replaces the whole map, so plain keys read before
                    // it are lost. Plain keys read after it are stored as strings.
                    params = parseOPPOPlayload(bundle)!!
                } else if ("msg" == key) {
                    params = parseNormalPlayload(bundle)!!
                } else {
                    val value = bundle[key]
                    params[key] = value.toString()
                }
            }
            // Only non-empty maps are dispatched.
            if (params != null && !params.isEmpty()) {
                realPerform(context, params)
            }
        }
    } catch (t: Throwable) {
        Log.e("MobPush", t.message ?: t.toString())
    }
}

private fun realPerform(context: Context, params: HashMap<String, Any>?) {
    if (params == null) {
        return
    }

    // A url entry takes priority over pushData. pushData must be a JSON string whose url field is
    // opened. Malformed JSON is printed and ignored, and a missing url opens nothing.
    if (params.containsKey("url")) {
        openUrl(context, params)
    } else if (params.containsKey("pushData")) {
        val value = params["pushData"]
        val gson = Gson()
        var model: PushData? = null
        try {
            model = gson.fromJson<PushData>(value as String, PushData::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        model?.url?.let {
            openUrl(context, it)
        }
    }
}

/**
 * 打开url地址
 *
 * @param context
 * @param params
 */
private fun openUrl(context: Context, params: HashMap<String, Any>) {
    // URLs from a url entry open only for logged-in users. The pushData path uses the String
    // overload below, which has no login check.
    if (!CacheUtil.isLogin()) {
        return
    }
    var urlAll: String = ""
    if (!TextUtils.isEmpty(params["url"] as CharSequence?))
        urlAll = params["url"] as String
    // 打开网页
    if (!urlAll.startsWith("http://") && !urlAll.startsWith("https://")) {
        urlAll = "http://$urlAll"
    }

    WebActivity.startActivity(context, WebModel(url = urlAll))
}

/**
 * 打开url地址
 *
 * @param context
 * @param urlStr
 */
private fun openUrl(context: Context, urlStr: String) {
    var urlAll = urlStr
    // Same prefixing as the map overload.
    if (!urlAll.startsWith("http://") && !urlAll.startsWith("https://")) {
        urlAll = "http://$urlAll"
    }
    WebActivity.startActivity(context, WebModel(url = urlAll))
}

/**
 * 打开activity
 *
 * @param context
 * @param params
 */
private fun openAct(context: Context, params: HashMap<String, Any>) {
    var link: String? = ""
    if (params.containsKey("mobpush_link_k"))
        link = params["mobpush_link_k"] as String?

    if (!TextUtils.isEmpty(link)) {
        val intent = Intent(null, Uri.parse(link))
        if (params.containsKey("mobpush_link_v")) {
            if (params["mobpush_link_v"] != null) {
                intent.putExtra("data", params["mobpush_link_v"] as String)
            }
        }
        context.startActivity(intent)
    }
}

/**
 * 设置扫描二维码参数
 * */
fun getQrConfig(): QrConfig {
    // Configures a portrait single-shot scanner with a title bar and sound plus vibration on
    // success. Album, torch, zoom and looping are all off.
    return QrConfig.Builder()
        .setDesText("(识别二维码)")//扫描框下文字
        .setShowDes(false)//是否显示扫描框下面文字
        .setShowLight(false)//显示手电筒按钮
        .setShowTitle(true)//显示Title
        .setShowAlbum(false)//显示从相册选择按钮
        .setCornerColor(Color.WHITE)//设置扫描框颜色
        .setLineColor(Color.WHITE)//设置扫描线颜色
        .setLineSpeed(2 * 1000)//设置扫描线速度
        .setScanType(1)//设置扫码类型
        .setScanViewType(1)//设置扫描框类型
        .setCustombarcodeformat(25)//自定义条码格式
        .setPlaySound(true)//是否扫描成功后bi~的声音
        .setNeedCrop(true)//从相册选择二维码之后再次截取二维码
        .setIsOnlyCenter(false)//是否只识别框中内容
        .setTitleText("扫二维码")//设置Tilte文字
        .setTitleBackgroudColor(Color.TRANSPARENT)//设置状态栏颜色
        .setTitleTextColor(Color.WHITE)//设置Title文字颜色
        .setShowZoom(false)//是否开启缩放
        .setAutoZoom(false)//开启自动缩放
        .setFingerZoom(false)//开启双指缩放
        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置屏幕方向
        .setDoubleEngine(false)//是否开启双引擎识别
        .setOpenAlbumText("选择要识别的图片")//打开相册按钮的文字
        .setLooperScan(false)//循环扫描
        .setLooperWaitTime(3 * 1000)//循环扫描时间间隔
        .setScanLineStyle(1)//设置扫描线的样式
        .setAutoLight(false)//自动灯光模式
        .setShowVibrator(true)//扫码成功震动
        .create()
}
