// Stand-in for AppUpdate's DownloadManager (com.azhon.appupdate.manager), which no registry
// serves: when the offered version code is newer than the installed one it shows a real update
// dialog, and "升级" downloads the apk with HttpURLConnection on a background thread.
package com.azhon.appupdate.manager

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.azhon.appupdate.config.UpdateConfiguration
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DownloadManager private constructor(private var context: Context) {

    companion object {
        private const val TAG = "AppUpdate"

        @SuppressLint("StaticFieldLeak")
        private var instance: DownloadManager? = null

        /** The one manager; each call makes it use [context] from then on. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DownloadManager =
            (instance ?: DownloadManager(context).also { instance = it }).also { it.context = context }
    }

    private var apkName = "update.apk"
    private var apkUrl = ""
    private var smallIcon = 0
    private var showNewerToast = false
    private var configuration = UpdateConfiguration()
    private var apkVersionCode = Int.MIN_VALUE
    private var apkVersionName = ""
    private var apkSize = ""
    private var apkDescription = ""

    /** The update dialog shown by the latest [download], or null when none was shown. */
    var dialog: AlertDialog? = null
        private set

    /** The apk file once the latest download has finished, else null. */
    @Volatile
    var downloadedFile: File? = null
        private set

    /** Why the latest download failed, else null. */
    @Volatile
    var downloadError: Throwable? = null
        private set

    private var finished = CountDownLatch(1)

    fun setApkName(name: String) = apply { apkName = name }
    fun setApkUrl(url: String) = apply { apkUrl = url }
    fun setSmallIcon(resId: Int) = apply { smallIcon = resId }
    fun setShowNewerToast(show: Boolean) = apply { showNewerToast = show }
    fun setConfiguration(configuration: UpdateConfiguration) = apply { this.configuration = configuration }
    fun setApkVersionCode(code: Int) = apply { apkVersionCode = code }
    fun setApkVersionName(name: String) = apply { apkVersionName = name }
    fun setApkSize(size: String) = apply { apkSize = size }
    fun setApkDescription(description: String) = apply { apkDescription = description }

    /** Shows the update dialog when [setApkVersionCode] is above the installed version code. */
    fun download() {
        dialog = null
        downloadedFile = null
        downloadError = null
        finished = CountDownLatch(1)
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        if (apkVersionCode <= installed) {
            if (showNewerToast) Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            return
        }
        val config = configuration
        val builder = AlertDialog.Builder(context)
            .setTitle(apkVersionName)
            .setMessage("$apkDescription\n\n大小：$apkSize")
            .setCancelable(!config.forcedUpgrade)
            .setPositiveButton("升级") { _, _ -> startDownload() }
        if (!config.forcedUpgrade) builder.setNegativeButton("取消", null)
        val shown = builder.create()
        shown.setCanceledOnTouchOutside(!config.forcedUpgrade)
        shown.show()
        config.dialogButtonColor?.let { color ->
            shown.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
            shown.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
        }
        dialog = shown
    }

    /** Waits for the download started by "升级"; true when it ended (well or not) in time. */
    fun awaitDownload(timeout: Long, unit: TimeUnit): Boolean = finished.await(timeout, unit)

    private fun startDownload() {
        val config = configuration
        val appContext = context.applicationContext ?: context
        val target = File(appContext.getExternalFilesDir(null) ?: appContext.filesDir, apkName)
        val url = apkUrl
        val latch = finished
        if (config.showBgdToast) Toast.makeText(appContext, "正在后台下载新版本…", Toast.LENGTH_SHORT).show()
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 30_000
                    if (connection.responseCode !in 200..299) {
                        throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                    }
                    target.parentFile?.mkdirs()
                    val part = File(target.path + ".part")
                    connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
                    if (target.exists()) target.delete()
                    if (!part.renameTo(target)) throw java.io.IOException("Cannot move $part to $target")
                } finally {
                    connection.disconnect()
                }
                if (config.enableLog) Log.d(TAG, "downloaded $url to $target (${target.length()} bytes)")
                downloadedFile = target
            } catch (e: Exception) {
                if (config.enableLog) Log.e(TAG, "download of $url failed", e)
                downloadError = e
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show()
                }
            } finally {
                latch.countDown()
            }
        }.start()
    }
}
