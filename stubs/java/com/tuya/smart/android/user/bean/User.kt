// Stands in for Tuya's User bean (com.tuya.smart.android.user.bean): the logged-in account.
package com.tuya.smart.android.user.bean

data class User(val countryCode: String, val phone: String)
