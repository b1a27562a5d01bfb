/*
 * Data class that holds one non-null phone number string.
 */
package com.galnelix.aihealth.data.model

data class PrimaryRes (
    val phoneNo :String //手机号
        )
