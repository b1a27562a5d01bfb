/*
 * Receives how a configuration run ends, either success or failure.
 */
package com.galnelix.aihealth.ui.device

interface ConfigWifiStatusCallback {

    fun onConfigWifiSuccess()

    fun onConfigWifiFailure()

}
