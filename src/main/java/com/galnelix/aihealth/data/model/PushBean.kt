/*
 * Push payload fields: all nullable except cotent, which defaults to empty.
 */
package com.galnelix.aihealth.data.model

data class PushBean (
    val url : String? = null,
    val title : String? = null,
    val cotent : String = "",
    val channel : String? = null,
    val id : String? = null,
)
