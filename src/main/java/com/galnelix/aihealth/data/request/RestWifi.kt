package com.galnelix.aihealth.data.request

/**
 * 设置重启wifi的数据请求
 */
data class RestWifi(
    var HF_PROCESS_CMD: String = "RESTART"
)
