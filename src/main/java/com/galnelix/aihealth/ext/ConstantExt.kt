/*
 * Central server roots and page constants, plus small helpers that build the home tab URL from
 * cached login data, derive log tags, and redirect a URL to an override server named by a system
 * property.
 */
package com.galnelix.aihealth.ext

import com.galnelix.aihealth.data.sealed.MenuType
import com.galnelix.aihealth.util.CacheUtil

/*---------------------服务器地址-----------------------*/
// 正式服
const val BASE_API_URL = "http://app.example/health-system/health-system/"
const val BASE_TAB_URL = "http://web.example/"
const val BASE_WX_URL = "http://web.example"
const val BASE_WECHAT_URL = "https://api.weixin.qq.com/"
const val BASE_IMAGE_URL = "${BASE_API_URL}/api/member/user/captch/code?captchaId="
const val LOGO_IMAGE_URL = "http://online.example:9530/showImg.jpg"

val DisableRefreshTitleList = listOf("商品详情", "我的订单", "合作门店")

/**
 * Both `!!` throw if CacheUtil has no token or phone, so call only after login. For example,
 * Report yields BASE_TAB_URL + "homeApp?token=…&menu=report&account=…".
 */
fun getMenuUrl(menuType: MenuType): String {
    val token = CacheUtil.getToken()!!
    val account = CacheUtil.getPhone()!!

    val menu = when (menuType) {
        MenuType.Report -> "report"
        MenuType.Analyse -> "analyse"
        MenuType.Solution -> "solution"
        MenuType.Device -> "device"
        MenuType.Mine -> "mine"
    }

    return "${BASE_TAB_URL}homeApp?token=${token}&menu=${menu}&account=${account}"
}

//获取Tag
fun Any.getTAG(): String {
    // Class names longer than 23 characters are cut to their first 23, the tag length limit of
    // older Android Log versions.
    var result = this::class.java.simpleName
    if (result.length > 23) {
        result = result.substring(0, 23)
    }
    return result
}

/**
 * 替身服务器设置：系统属性 aihealth.server（如 http://127.0.0.1:8090/）。设置后后台、图片验证码、
 * 微信接口和设备热点的地址都指向它；未设置时保持原地址
 */
fun serverUrl(url: String): String {
    // When the property is unset, or the URL does not start with http(s)://host, the URL is
    // returned unchanged. Otherwise the scheme and host are dropped, the override's trailing
    // slashes are trimmed and exactly one slash is added, so a URL ending in health-system/x keeps
    // that path under the new server.
    val server = System.getProperty("aihealth.server") ?: return url
    val origin = Regex("^https?://[^/]+/?").find(url)?.value ?: return url
    return server.trimEnd('/') + "/" + url.substring(origin.length)
}

fun isDev(): Boolean {
    // True only when BASE_API_URL contains this host string, so it follows whichever server the
    // constant points to.
    return if (BASE_API_URL.contains("203.0.113.10")) {
        true
    } else {
        false
    }
}
