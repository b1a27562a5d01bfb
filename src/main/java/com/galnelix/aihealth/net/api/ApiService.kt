/*
 * Declares the Retrofit endpoints used with ServiceCreator. There are member account calls that
 * return ApiResponse, a WeChat OAuth token exchange that returns its bean directly, and three
 * form-encoded posts to the sleep device hotspot that return the raw body. hotspotFields turns a
 * request object into the form fields those hotspot posts send by default.
 */
package com.galnelix.aihealth.net.api

import com.google.gson.Gson
import com.galnelix.aihealth.data.model.AccountRes
import com.galnelix.aihealth.data.model.AppUpdateInfo
import com.galnelix.aihealth.data.model.PrimaryRes
import com.galnelix.aihealth.data.model.User
import com.galnelix.aihealth.data.request.AccountRequestModel
import com.galnelix.aihealth.data.request.ConfigWifiMode
import com.galnelix.aihealth.data.request.ConfigWifiPassword
import com.galnelix.aihealth.data.request.LoginRequestModel
import com.galnelix.aihealth.data.request.RegisterRequestModel
import com.galnelix.aihealth.data.request.RestWifi
import com.galnelix.aihealth.net.bean.WechatAccessBean
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative and resolve against whichever base URL the proxy was created with. The WeChat
 * and hotspot groups only reach their hosts through a proxy built for that host.
 */
interface ApiService {

    /*---------------------后台 BASE_API_URL-----------------------*/
    @POST("api/member/user/sms/send")
    fun sendSms(@Body body: AccountRequestModel): Observable<ApiResponse<Void>>

    @GET("api/member/agreement")
    fun getAgreement(): Observable<ApiResponse<String>>

    @POST("api/member/user/register")
    fun register(@Body body: RegisterRequestModel): Observable<ApiResponse<Any>>

    @POST("api/member/user/login")
    fun login(@Body body: LoginRequestModel): Observable<ApiResponse<User>>

    @POST("api/member/user/wxLogin")
    fun wechatLogin(@Body body: LoginRequestModel): Observable<ApiResponse<User>>

    @POST("api/member/user/password/reset")
    fun pwdReset(@Body body: RegisterRequestModel): Observable<ApiResponse<Nothing>>

    @GET("api/member/account/info")
    fun getAccountInfo(@Query("accountId") accountId: String): Observable<ApiResponse<AccountRes>>

    @GET("api/member/primary")
    fun getPrimary(@Query("memberId") memberId: String): Observable<ApiResponse<PrimaryRes>>

    @GET("api/app/version/latest")
    fun getAppUpdateInfo(@Query("appType") appType: String): Observable<ApiResponse<AppUpdateInfo>>

    /*---------------------微信 BASE_WECHAT_URL-----------------------*/
    @GET("sns/oauth2/access_token")
    fun getWechatAccessToken(
        @Query("code") code: String,
        @Query("appid") appId: String = "YOUR_WX_APP_ID",
        @Query("secret") secret: String = "YOUR_WX_APP_SECRET",
        @Query("grant_type") grantType: String = "authorization_code",
    ): Observable<WechatAccessBean>

    /*---------------------睡眠设备热点 Server_Host-----------------------*/
    @FormUrlEncoded
    @POST("do_cmd_en.html")
    fun setupWifiMode(@FieldMap fields: Map<String, String> = hotspotFields(ConfigWifiMode())): Observable<ResponseBody>

    /**
     * All three hotspot posts go to do_cmd_en.html and differ only in their fields. hotspotFields
     * serialises the request with Gson, keeps each top-level property as a string, and drops empty
     * ones, e.g. {a:"1", b:""} sends only a=1. Properties must be primitives, because asString
     * throws on a nested object. Here ssid and password are required fields sent beside the
     * ConfigWifiPassword defaults.
     */
    @FormUrlEncoded
    @POST("do_cmd_en.html")
    fun setupWifiPassword(
        @Field("sta_setting_ssid") ssid: String,
        @Field("sta_setting_wpakey") password: String,
        @FieldMap fields: Map<String, String> = hotspotFields(ConfigWifiPassword()),
    ): Observable<ResponseBody>

    /**
     * As with setupWifiMode, every field comes from the default request object unless the caller
     * passes its own map.
     */
    @FormUrlEncoded
    @POST("do_cmd_en.html")
    fun resetWifiConfig(@FieldMap fields: Map<String, String> = hotspotFields(RestWifi())): Observable<ResponseBody>
}

/**
 * 热点请求体转表单字段，空值不发
 */
fun hotspotFields(request: Any): Map<String, String> =
    Gson().toJsonTree(request).asJsonObject.entrySet()
        .associate { it.key to it.value.asString }
        .filterValues { it.isNotEmpty() }
