/*
 * Push payload that carries only an optional url, null by default.
 */
package com.galnelix.aihealth.data.model

data class PushData (
    val url:String? = null
        )
