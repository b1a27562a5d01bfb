/*
 * Builds Retrofit service proxies through BaseNetworkApi.getApi. OkHttp gets 15-second connect and
 * read timeouts and a token header interceptor, and Retrofit gets Gson and RxJava2 adapters. The
 * reified create always uses BASE_API_URL, while the Class overload first passes any base URL
 * through serverUrl.
 */
package com.galnelix.aihealth.net

import com.galnelix.aihealth.base.BaseNetworkApi
import com.galnelix.aihealth.ext.BASE_API_URL
import com.galnelix.aihealth.ext.serverUrl
import com.galnelix.aihealth.util.CacheUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 创建接口服务：Gson 解析，RxJava2 返回，请求头带上缓存的 token
 */
object ServiceCreator : BaseNetworkApi() {

    /**
     * inline with reified T lets a call like create<ApiService>() stand in for passing the Class
     * object.
     */
    inline fun <reified T> create(): T = create(T::class.java, BASE_API_URL)

    fun <T> create(serviceClass: Class<T>, baseUrl: String): T = getApi(serviceClass, serverUrl(baseUrl))

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = CacheUtil.getToken().orEmpty()
                val request = chain.request().newBuilder()
                // The token is read again for every request, so a login or logout applies to the
                // next call without rebuilding the client. With no cached token the header is left
                // out rather than sent empty.
                if (token.isNotEmpty()) {
                    request.header("token", token)
                }
                chain.proceed(request.build())
            }
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        return builder
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    }
}
