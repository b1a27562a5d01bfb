/*
 * Checks how globalHandleError turns each failing request stream into an Errors.Error with a code
 * and a message. The cases are server codes in an ApiResponse, HTTP statuses, a refused
 * connection, JSON parse failures and any other throwable. Every case goes through mapped, which
 * applies the transformer and takes out the single error; http builds the status failures, and the
 * toast shadow shows the toasts that some statuses raise.
 */
package com.galnelix.aihealth

import com.galnelix.aihealth.net.ServiceCreator
import com.galnelix.aihealth.net.api.ApiResponse
import com.galnelix.aihealth.net.api.ApiService
import com.galnelix.aihealth.rx.Errors
import com.galnelix.aihealth.rx.globalHandleError
import com.google.gson.JsonParseException
import io.reactivex.Observable
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/** The global error mapping of every request. */
@RunWith(RobolectricTestRunner::class)
class GlobalErrorTest {

    /**
     * The ten-second wait covers the no-network case, which uses a real socket; single() fails if
     * the stream emitted no error or more than one, and the cast fails if the error was not
     * mapped.
     */
    private fun mapped(source: Observable<ApiResponse<String>>): Errors.Error {
        val observer = source.compose(globalHandleError()).test()
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS)
        return observer.errors().single() as Errors.Error
    }

    private fun mapped(error: Throwable) = mapped(Observable.error(error))

    /**
     * The empty body leaves only the status code to drive the mapping.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))

    @Test
    fun serverCodesPassThroughAndSuccessKeepsTheData() {
        assertEquals(Errors.Error(1004, "账号或密码错误"), mapped(Observable.just(ApiResponse(1004, "账号或密码错误", null))))
        Observable.just(ApiResponse(200, "成功", "data")).compose(globalHandleError()).test().assertValue { it.data == "data" }
    }

    @Test
    fun httpStatusesMapToTheirMessagesAndToasts() {
        assertEquals(Errors.Error(401, "请求未授权"), mapped(http(401)))
        assertEquals(Errors.Error(404, "资源不存在"), mapped(http(404)))
        assertEquals("404 failure", ShadowToast.getTextOfLatestToast())
        assertEquals(Errors.Error(500, "服务器内部错误"), mapped(http(500)))
        assertEquals("500 server failure", ShadowToast.getTextOfLatestToast())
        // 502 has no message of its own here and falls to code 400.
        assertEquals(Errors.Error(400, "网络异常"), mapped(http(502)))
    }

    @Test
    fun noNetworkParseAndUnknownErrors() {
        // Binding port 0 and closing the socket gives a port nothing listens on, so the request is
        // refused; finally clears the setting so later tests are not pointed at it.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("aihealth.server", "http://127.0.0.1:$closedPort/")
        try {
            assertEquals(Errors.Error(-100, "无网络"), mapped(ServiceCreator.create<ApiService>().getAgreement()))
        } finally {
            System.clearProperty("aihealth.server")
        }
        // A parse failure shares code -100 with the no-network case and differs only in its
        // message, while any other throwable gets -101.
        assertEquals(Errors.Error(-100, "数据解析错误"), mapped(JsonParseException("bad")))
        assertEquals(Errors.Error(-101, "未知错误"), mapped(IllegalStateException()))
    }
}
