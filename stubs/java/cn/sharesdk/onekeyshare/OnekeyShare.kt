// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves: opens
// the system share sheet with the title, text, url and image url.
package cn.sharesdk.onekeyshare

import android.app.Activity
import android.content.Context
import android.content.Intent

class OnekeyShare {
    companion object {
        /** Intent extra that carries the image url. */
        const val EXTRA_IMAGE_URL = "cn.sharesdk.onekeyshare.IMAGE_URL"
    }

    private var title: String? = null
    private var text: String? = null
    private var imageUrl: String? = null
    private var url: String? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    /** Starts a chooser over ACTION_SEND text/plain; EXTRA_TEXT is the text, a newline and the url. */
    fun show(context: Context?) {
        context ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        title?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
        val body = listOfNotNull(text, url).joinToString("\n")
        send.putExtra(Intent.EXTRA_TEXT, body)
        imageUrl?.let { send.putExtra(EXTRA_IMAGE_URL, it) }
        val chooser = Intent.createChooser(send, title)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
