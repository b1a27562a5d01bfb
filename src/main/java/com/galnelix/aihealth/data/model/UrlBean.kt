/*
 * Plain value object holding page, sharing and payment-signing values together, with generated
 * equality and copy.
 */
package com.galnelix.aihealth.data.model

/**
 * Callers must pass isClose and the six signing strings; all other fields have defaults.
 */
data class UrlBean(
    val url: String? = null,
    val title: String? = null,
    val shareContent: String? = null,
    val shareImgUrl: String? = null,
    val shareTitle: String? = null,
    val isClose: Boolean,
    val pageIndex: Int = 1,
    val path: String = "",
    val userName: String = "",
    var partnerId: String,
    var nonceStr: String,
    var timestamp: String,
    var paySign: String,
    var payPackage: String,
    var appId: String,
    var needRefresh: Boolean = true
)
