// Stands in for Tuya's ActivatorModelEnum (com.tuya.smart.sdk.enums): Wi-Fi pairing modes.
package com.tuya.smart.sdk.enums

enum class ActivatorModelEnum { TY_AP, TY_EZ }
