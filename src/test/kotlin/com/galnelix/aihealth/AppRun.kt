/*
 * Boots the app under Robolectric the way a launcher does: StubServer first, then the package's
 * launch Activity, then an idle main looper so posted startup work and dialogs settle. It prints
 * the visible non-blank text of the Activity window and of any dialog still showing. It then tries
 * to render both into target/screen.png.
 */
package com.galnelix.aihealth

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Not a test: the README's run command. Starts the stand-in server, then the app as Android does
 * (WooApp, then the manifest's launcher activity), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    @Test
    fun run() {
        StubServer.use()
        val app = RuntimeEnvironment.getApplication()
        // The Activity comes from the manifest's launch intent, so the run follows whatever
        // launcher Activity is declared there.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Idling runs the posted tasks, so a dialog shown after startup is included.
        shadowOf(Looper.getMainLooper()).idle()
        // Only a dialog that is still showing counts. A dismissed one's window is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val windows = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
        println("Server: ${StubServer.url}  Screen: ${activity.javaClass.name}")
        windows.forEach { window -> texts(window).forEach { println("  $it") } }
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            dialog?.window?.decorView?.let { top ->
                canvas.drawColor(Color.argb(128, 0, 0, 0))
                canvas.translate((root.width - top.width) / 2f, (root.height - top.height) / 2f)
                top.draw(canvas)
            }
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No PNG here: $e")
        }
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Buttons and EditTexts are TextViews, so
     * their text is printed too.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
