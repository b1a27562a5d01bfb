// Stands in for Tuya's HomeBean (com.tuya.smart.home.sdk.bean): a home of the account.
package com.tuya.smart.home.sdk.bean

data class HomeBean(val homeId: Long, val name: String)
