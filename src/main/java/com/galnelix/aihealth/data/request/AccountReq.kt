/*
 * Holds a single required account identifier as an immutable value.
 */
package com.galnelix.aihealth.data.request

data class AccountReq(
    val accountId: String
)
