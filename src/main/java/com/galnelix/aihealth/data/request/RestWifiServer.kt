package com.galnelix.aihealth.data.request

/**
 * 设置服务器地址的数据请求
 */
data class RestWifiServer(
    var net_setting_pro: String = "TCP",
    var net_setting_cs: String = "CLIENT",
    var net_setting_pro_sel: String = "TCPCLIENT",
    var net_setting_port: String = "8091",
    var net_setting_ip: String = "message.device-host.example",
    var net_setting_to: String = "300"
)
