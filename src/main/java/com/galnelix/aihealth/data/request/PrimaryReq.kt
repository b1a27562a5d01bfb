/*
 * Wraps a single required member identifier as an immutable value.
 */
package com.galnelix.aihealth.data.request

data class PrimaryReq(
    val memberId: String
)
