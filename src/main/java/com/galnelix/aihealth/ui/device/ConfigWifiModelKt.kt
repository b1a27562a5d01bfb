@file:JvmName("ConfigWifiModelKt")

package com.galnelix.aihealth.ui.device

/**
 * All limits are compared with >, so each allows one more than its value.
 */
const val maxRepeatCount = 10  // 最大重复网络请求次数
const val maxRepeatWifiCount = 2  // 最大重复设置wifi次数
const val maxSuccessCount = 3  // 连续设置热点成功次数
const val maxWifiSuccessCount = 2  // 连续设置wifi成功次数

/**
 * Every setup and reset request goes to this fixed base URL.
 */
const val Server_Host = "http://10.10.100.254/"
