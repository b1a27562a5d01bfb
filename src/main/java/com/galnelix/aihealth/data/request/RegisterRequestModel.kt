/*
 * Holds the account, password and SMS code for a registration request.
 */
package com.galnelix.aihealth.data.request

import com.galnelix.aihealth.ui.login.LoginViewModel

/**
 * unionId defaults to LoginViewModel.shared().unionId, read each time one is constructed.
 */
data class RegisterRequestModel(
    val account: String,
    val password: String,
    val smsVerification: String,
    val unionId: String = LoginViewModel.shared().unionId
)
