// Stands in for Tuya's DeviceBean (com.tuya.smart.sdk.bean): a paired device.
package com.tuya.smart.sdk.bean

data class DeviceBean(val devId: String, val name: String)
