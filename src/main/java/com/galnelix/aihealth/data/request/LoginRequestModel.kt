package com.galnelix.aihealth.data.request

import com.galnelix.aihealth.WooApp

/**
 * 登录模型 Request 简化创建
 * @param loginType 登录类型 account,phone,wx
 * @param account 登录账号
 * @param password 密码
 * @param smsVerification 短信验证码
 * @param unionId 微信unionId
 */
data class LoginRequestModel(
    val loginType: String? = null,
    val account: String? = null,
    val password: String? = null,
    val smsVerification: String? = null,
    val unionId: String? = null,
    val regId: String = WooApp.instance().pushRegId,
    val phonePlats: String = "2",
) {
    /**
     * Each factory fixes loginType (account, phone or wx) and fills only the fields that type
     * uses; the rest stay null, and phonePlats stays 2.
     */
    companion object {
        /**
         * 密码登录
         * @param account 登录账号
         * @param password 密码
         */
        fun loginByPwd(account: String, password: String): LoginRequestModel {
            // regId is omitted, so its default runs WooApp.instance().getPushRegId() each time
            // this is built.
            return LoginRequestModel(
                loginType = "account",
                account = account,
                password = password
            )
        }

        /**
         * Passing regId explicitly skips the default, so WooApp is not queried for the push id.
         */
        fun loginByPwd(account: String, password: String,regId:String): LoginRequestModel {
            return LoginRequestModel(
                loginType = "account",
                account = account,
                password = password,
                regId = regId
            )
        }

        /**
         * 短信登录
         * @param account 登录账号
         * @param smsVerification 短信验证码
         */
        fun loginBySms(account: String, smsVerification: String): LoginRequestModel {
            return LoginRequestModel(
                loginType = "phone",
                account = account,
                smsVerification = smsVerification
            )
        }

        /**
         * 短信登录
         * @param account 登录账号
         * @param smsVerification 短信验证码
         */
        fun loginBySms(
            account: String,
            smsVerification: String,
            regId: String,
        ): LoginRequestModel {
            // Same as the two-argument form, except the caller supplies regId.
            return LoginRequestModel(
                loginType = "phone",
                account = account,
                smsVerification = smsVerification,
                regId = regId
            )
        }

        /**
         * 微信登录
         * @param unionId 微信unionId
         */
        fun loginByWechat(unionId: String): LoginRequestModel {
            // Only unionId is set; account, password and smsVerification stay null.
            return LoginRequestModel(
                loginType = "wx",
                unionId = unionId
            )
        }
    }
}
