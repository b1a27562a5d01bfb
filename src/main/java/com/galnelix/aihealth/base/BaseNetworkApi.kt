/*
 * Builds Retrofit services through two subclass hooks: setHttpClientBuilder configures the OkHttp
 * client, and setRetrofitBuilder adds anything else before create.
 */
package com.galnelix.aihealth.base

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * @description 创建Service的封装类
 */
abstract class BaseNetworkApi {

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
        return setRetrofitBuilder(builder).build().create(serviceClass)
    }

    /**
     * A getter, not a stored value: each getApi call builds a new OkHttpClient and a new Retrofit
     * instance.
     */
    private val okHttpClient: OkHttpClient get() = setHttpClientBuilder(OkHttpClient.Builder()).build()

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder
}
