// Stands in for Tuya's BLE scan callback (com.tuya.smart.android.ble.api): one call per found device.
package com.tuya.smart.android.ble.api

fun interface LeScanResponse {
    fun onResult(bean: ScanDeviceBean)
}
