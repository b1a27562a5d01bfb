/*
 * Groups station Wi-Fi settings: the SSID and WPA key stay empty unless assigned, while auth,
 * encryption, key type and DHCP default to WPA2PSK, AES, ASCII and DHCP.
 */
package com.galnelix.aihealth.data.request

data class ConfigWifiPassword(
    var sta_setting_ssid: String = "",
    var sta_setting_wpakey: String = "",
    var sta_setting_encry: String = "AES",
    var sta_setting_auth: String = "WPA2PSK",
    var sta_setting_auth_sel: String = "WPA2PSK",
    var sta_setting_encry_sel: String = "AES",
    var sta_setting_type_sel: String = "ASCII",
    var wan_setting_dhcp: String = "DHCP",
)
