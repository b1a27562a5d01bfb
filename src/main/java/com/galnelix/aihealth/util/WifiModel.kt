/*
 * Holds a Wi-Fi network's SSID and dotted IPv4 address, both empty by default.
 */
package com.galnelix.aihealth.util

data class WifiModel(val ssid: String = "", val ipAddress: String = "")
