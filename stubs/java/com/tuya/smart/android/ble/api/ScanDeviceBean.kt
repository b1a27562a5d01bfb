// Stands in for Tuya's ScanDeviceBean (com.tuya.smart.android.ble.api): a BLE device found by a scan.
package com.tuya.smart.android.ble.api

class ScanDeviceBean {
    var uuid: String? = null

    override fun toString() = "ScanDeviceBean(uuid=$uuid)"
}
