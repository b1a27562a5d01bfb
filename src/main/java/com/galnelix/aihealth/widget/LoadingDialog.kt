/*
 * A modal loading dialog, styled by R.style.LoadingDialog, that shows a custom progress layout
 * whose message text callers can replace.
 */
package com.galnelix.aihealth.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galnelix.aihealth.R

class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {
    private val tvLoading: TextView

    init {
        setCanceledOnTouchOutside(false)
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_custom_progress_dialog_view, null, false)
        tvLoading = view.findViewById(R.id.tvLoading)
        setContentView(view)
    }

    fun setLoadingMsg(msg: String?) {
        // A null or empty message is ignored, so the text already in the layout stays on screen.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        tvLoading.text = msg
    }
}
