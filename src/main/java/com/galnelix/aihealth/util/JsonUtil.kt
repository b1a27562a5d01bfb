/*
 * Adds a reified Gson extension that parses JSON into the inferred type and turns syntax errors
 * into null.
 */
package com.galnelix.aihealth.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 解析JSON，格式错误时返回null
 */
inline fun <reified T> Gson.fromJson(json: String): T? {
    return try {
        fromJson(json, T::class.java)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
        null
    }
}
