// Stands in for Tuya's ScanType (com.tuya.smart.android.ble.api): BLE scan kind.
package com.tuya.smart.android.ble.api

enum class ScanType { SINGLE }
