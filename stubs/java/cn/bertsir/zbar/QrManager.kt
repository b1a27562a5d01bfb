// Stand-in for the QR scanner's QrManager (cn.bertsir.zbar), which no registry serves. The camera
// screen is not rebuilt: startScan keeps the callback pending, and the scanned text is handed in
// through onScanned(text), which delivers it once.
package cn.bertsir.zbar

import android.app.Activity

class QrManager private constructor() {

    fun interface OnScanCallback {
        fun onScanSuccess(result: ScanResult)
    }

    companion object {
        private val instance = QrManager()

        @JvmStatic
        fun getInstance(): QrManager = instance
    }

    /** The options given to the latest [init]. */
    var config: QrConfig? = null
        private set

    private var pending: OnScanCallback? = null

    fun init(config: QrConfig): QrManager = apply { this.config = config }

    /** Keeps [callback] until a scan result is handed in; a newer scan replaces an older one. */
    fun startScan(activity: Activity?, callback: OnScanCallback) {
        pending = callback
    }

    /** Delivers [text] to the pending scan's callback, once; false when no scan was waiting. */
    fun onScanned(text: String): Boolean {
        val callback = pending ?: return false
        pending = null
        callback.onScanSuccess(ScanResult(text))
        return true
    }
}
