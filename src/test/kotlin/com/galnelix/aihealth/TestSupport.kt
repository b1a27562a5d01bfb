package com.galnelix.aihealth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The stand-in server (stubs/server/StubServer.java), started once per test JVM; the app's addresses
 * point at it through the aihealth.server setting.
 */
object StubServer {
    val lines = CopyOnWriteArrayList<String>()
    val port: Int = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port/"
    private val dir = File(System.getProperty("java.io.tmpdir"), "aihealth-release-$port").apply { mkdirs() }
    /** The release that the update check offers. */
    val releaseApk = File(dir, "aihealth-3.5.0.apk")

    init {
        releaseApk.writeBytes(ByteArray(2048) { it.toByte() })
        File(dir, "release.properties").writeText(
            "version=3.5.0\nversionCode=21\nappType=Android\napk=aihealth-3.5.0.apk\n" +
                "updateContent=<p>1. 修复已知问题</p><p>2. 优化配网</p>\n"
        )
        val java = File(System.getProperty("java.home"), "bin/java").path
        val source = System.getProperty("stub.server") ?: "../../stubs/server/StubServer.java"
        val process = ProcessBuilder(java, source, port.toString(), File(dir, "release.properties").path)
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        readConsole(process, lines)
        val end = System.currentTimeMillis() + 30_000
        while (lines.none { it.contains("listening") }) {
            check(process.isAlive && System.currentTimeMillis() < end) { "stub server did not start: $lines" }
            Thread.sleep(50)
        }
    }

    /** Points the app at this server (the one setting) and returns it. */
    fun use(): StubServer {
        System.setProperty("aihealth.server", url)
        return this
    }

    /** The last console line starting with [prefix] and containing [key], waiting for it. */
    fun awaitLine(prefix: String, key: String): String {
        waitUntil { lines.any { it.startsWith(prefix) && it.contains(key) } }
        return lines.last { it.startsWith(prefix) && it.contains(key) }
    }
}

/** Outside StubServer, so that the reader thread does not wait for the object's initialisation. */
private fun readConsole(process: Process, lines: MutableList<String>) =
    Thread { process.inputStream.bufferedReader().forEachLine { lines.add(it) } }.apply { isDaemon = true }.start()

/** Runs the main looper (and waits for background work) until [condition] holds. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** The text of the latest toast, or null. */
fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The intent of the next activity that [activity] started, or null. */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/** The WebView that AgentWeb placed in [this] parent. */
fun android.view.ViewGroup.findWebView(): android.webkit.WebView {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is android.webkit.WebView) return child
        if (child is android.view.ViewGroup) runCatching { return child.findWebView() }
    }
    throw AssertionError("no WebView")
}

/** The first console line after index [since] starting with [prefix], waiting for it. */
fun StubServer.awaitNew(prefix: String, since: Int): String {
    waitUntil { lines.drop(since).any { it.startsWith(prefix) } }
    return lines.drop(since).first { it.startsWith(prefix) }
}

/** Registers [phone] with [password] on the stub server over HTTP, as a test's set-up. */
fun StubServer.registerAccount(phone: String, password: String, unionId: String = "") {
    val api = "${url}health-system/health-system/api/member/"
    val captchaId = java.util.UUID.randomUUID().toString()
    var since = lines.size
    java.net.URL("${api}user/captch/code?captchaId=$captchaId").readBytes()
    val captcha = awaitNew("CAPTCHA $captchaId", since).split(" ")[2]
    since = lines.size
    post("${api}user/sms/send", """{"account":"$phone","verification":"$captcha","captchaId":"$captchaId"}""")
    val sms = awaitNew("SMS $phone", since).split(" ")[2]
    val md5 = com.tamsiree.rxkit.RxTool.Md5(password)
    post("${api}user/register", """{"account":"$phone","password":"$md5","smsVerification":"$sms","unionId":"$unionId"}""")
}

fun post(url: String, json: String): String {
    val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
    connection.outputStream.use { it.write(json.toByteArray()) }
    return connection.inputStream.bufferedReader().readText()
}

/** A phone number no other test uses. */
fun newPhone(): String = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
