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

fun getMenuUrl(menuType: MenuType): String {
    val token = CacheUtil.token!!
    val account = CacheUtil.phone!!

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
fun Any.getFAG(): String {
    var result = this::class.java.simpleName
    if (result.length > 23) {
        result = result.substring(0, 23)
    }
    return result
}

fun isDev(): Boolean {
    return if (BASE_API_URL.contains("203.0.113.10")) {
        true
    } else {
        false
    }
}
