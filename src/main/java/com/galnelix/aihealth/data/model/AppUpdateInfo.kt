package com.galnelix.aihealth.data.model

/**
 * 升级信息版本
 */
data class AppUpdateInfo(
    val appSize: String, //	大小
    val id: String, //	ID
    val version: String, //	版本
    val versionCode: Int, //	版本号
    val appType: String, //	APP类型
    var url: String, //	下载地址
    var updateContent: String, //	更新内容
)
