/*
 * Holds one key name, FlutterOptions.type, whose value is "deviceType".
 */
package com.galnelix.aihealth.ext

/**
 * Flutter扩展参数
 */
object FlutterOptions {
    const val type = "deviceType"
}
