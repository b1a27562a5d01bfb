/*
 * Carries one mutable Wi-Fi mode setting that defaults to "STA".
 */
package com.galnelix.aihealth.data.request

data class ConfigWifiMode(
    var wifi_mode: String = "STA"
)
