// Stand-in for Anko's alert dialogs (org.jetbrains.anko), which no registry serves: Context.alert
// builds a real android.app.AlertDialog, and show() shows and returns it.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(val ctx: Context) {
    /**
     * title and message can be read back here, unlike Anko's builder, whose properties throw when
     * read.
     */
    var title: CharSequence? = null
    var message: CharSequence? = null
    private var positive: Pair<CharSequence, (DialogInterface) -> Unit>? = null
    private var negative: Pair<CharSequence, (DialogInterface) -> Unit>? = null

    fun positiveButton(buttonText: CharSequence, onClicked: (dialog: DialogInterface) -> Unit) {
        positive = buttonText to onClicked
    }

    fun negativeButton(buttonText: CharSequence, onClicked: (dialog: DialogInterface) -> Unit) {
        negative = buttonText to onClicked
    }

    fun build(): AlertDialog {
        val builder = AlertDialog.Builder(ctx)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        positive?.let { (text, onClicked) -> builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) } }
        negative?.let { (text, onClicked) -> builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) } }
        return builder.create()
    }

    fun show(): AlertDialog = build().also { it.show() }
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder = AlertBuilder(this).apply {
    this.title = title
    this.message = message
    init?.invoke(this)
}

/** A positive button labelled with android.R.string.yes. */
fun AlertBuilder.yesButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(ctx.getString(android.R.string.yes), handler)
