/*
 * Holds one page-name constant whose value equals its own identifier.
 */
package com.galnelix.aihealth.ext

/**
 * Flutter平台通道
 */
object FlutterPage {
    const val tuyaConfigWifiStep1 = "tuyaConfigWifiStep1"
}
