/*
 * Bundles an account, its verification value and a captcha identifier, all required.
 */
package com.galnelix.aihealth.data.request

data class AccountRequestModel(
    val account: String,
    val verification: String,
    val captchaId: String,
)
