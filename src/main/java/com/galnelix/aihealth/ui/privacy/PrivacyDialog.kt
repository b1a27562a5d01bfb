/*
 * Shows dialog_privacy in the PrivacyDialog style. It cannot be dismissed with back or by touching
 * outside, so only code can close it.
 */
package com.galnelix.aihealth.ui.privacy

import android.app.Dialog
import android.content.Context
import com.galnelix.aihealth.R

/**
 * 隐私政策弹窗：提示文字、退出、同意，必须选择其一
 */
class PrivacyDialog(context: Context) : Dialog(context, R.style.PrivacyDialog) {
    init {
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
