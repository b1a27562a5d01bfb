// Stand-in for AppUpdate's UpdateConfiguration (com.azhon.appupdate.config), which no registry
// serves: the update dialog and download options, each setter storing its value.
package com.azhon.appupdate.config

class UpdateConfiguration {
    @JvmField var enableLog = true
    @JvmField var jumpInstallPage = true
    /** Colour of the update dialog's buttons; null keeps the theme's. */
    @JvmField var dialogButtonColor: Int? = null
    @JvmField var showNotification = true
    @JvmField var showBgdToast = true
    @JvmField var forcedUpgrade = false
    @JvmField var dialogProgressBarColor: Int? = null

    fun setEnableLog(value: Boolean) = apply { enableLog = value }
    fun setJumpInstallPage(value: Boolean) = apply { jumpInstallPage = value }
    fun setDialogButtonColor(color: Int) = apply { dialogButtonColor = color }
    fun setShowNotification(value: Boolean) = apply { showNotification = value }
    fun setShowBgdToast(value: Boolean) = apply { showBgdToast = value }
    fun setForcedUpgrade(value: Boolean) = apply { forcedUpgrade = value }
    fun setDialogProgressBarColor(color: Int) = apply { dialogProgressBarColor = color }
}
