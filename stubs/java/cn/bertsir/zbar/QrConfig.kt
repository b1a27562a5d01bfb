// Stand-in for the QR scanner's QrConfig (cn.bertsir.zbar), which no registry serves: the scan
// options. The camera screen is not rebuilt, so only the texts and the scan type are kept; the
// other setters accept and drop their camera-UI options.
package cn.bertsir.zbar

class QrConfig private constructor(
    val titleText: String,
    val desText: String,
    val scanType: Int
) {
    class Builder {
        private var titleText = ""
        private var desText = ""
        private var scanType = 0

        fun setTitleText(text: String) = apply { titleText = text }
        fun setDesText(text: String) = apply { desText = text }
        fun setScanType(type: Int) = apply { scanType = type }

        fun setShowDes(show: Boolean) = this
        fun setShowLight(show: Boolean) = this
        fun setShowTitle(show: Boolean) = this
        fun setShowAlbum(show: Boolean) = this
        fun setCornerColor(color: Int) = this
        fun setLineColor(color: Int) = this
        fun setLineSpeed(speed: Int) = this
        fun setScanViewType(type: Int) = this
        fun setCustombarcodeformat(format: Int) = this
        fun setPlaySound(play: Boolean) = this
        fun setNeedCrop(crop: Boolean) = this
        fun setIsOnlyCenter(onlyCenter: Boolean) = this
        fun setTitleBackgroudColor(color: Int) = this
        fun setTitleTextColor(color: Int) = this
        fun setShowZoom(show: Boolean) = this
        fun setAutoZoom(auto: Boolean) = this
        fun setFingerZoom(finger: Boolean) = this
        fun setScreenOrientation(orientation: Int) = this
        fun setDoubleEngine(doubleEngine: Boolean) = this
        fun setOpenAlbumText(text: String) = this
        fun setLooperScan(looper: Boolean) = this
        fun setLooperWaitTime(millis: Int) = this
        fun setScanLineStyle(style: Int) = this
        fun setAutoLight(auto: Boolean) = this
        fun setShowVibrator(show: Boolean) = this

        fun create(): QrConfig = QrConfig(titleText, desText, scanType)
    }
}
