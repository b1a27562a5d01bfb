/*
 * Account name, token and ID held together as one immutable value.
 */
package com.galnelix.aihealth.data.model

data class User(
    /**用户名 */
    val account: String,
    val token: String,
    val accountID: String,
)
