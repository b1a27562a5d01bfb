/*
 * Holds the login and account network calls for the login screens; most build an ApiService
 * request through ServiceCreator and run it with requestDialog, which hands the result to the
 * caller's ResponseCallback. A successful SMS send starts a countdown from 60 to 0, exposed as
 * smsCountDown. Passwords are hashed with RxTool.Md5 before registration, password login and
 * password reset, while SMS codes are sent as given. WeChat sign-in takes two steps: loginByWechat
 * sends an authorization request through the app's WeChat API, and getWechatUserInfo exchanges a
 * code at the WeChat base URL, records unionId, then calls the app's own WeChat login.
 */
package com.galnelix.aihealth.ui.login

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tamsiree.rxkit.RxTool
import com.tamsiree.rxkit.view.RxToast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.galnelix.aihealth.WooApp
import com.galnelix.aihealth.base.BaseViewModel
import com.galnelix.aihealth.data.model.AccountRes
import com.galnelix.aihealth.data.model.AppUpdateInfo
import com.galnelix.aihealth.data.model.PrimaryRes
import com.galnelix.aihealth.data.model.User
import com.galnelix.aihealth.data.request.AccountRequestModel
import com.galnelix.aihealth.data.request.LoginRequestModel
import com.galnelix.aihealth.data.request.RegisterRequestModel
import com.galnelix.aihealth.ext.BASE_WECHAT_URL
import com.galnelix.aihealth.ext.requestDialog
import com.galnelix.aihealth.net.ServiceCreator
import com.galnelix.aihealth.net.api.ApiService
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.rx.RxSchedulers

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class LoginViewModel : BaseViewModel() {
    companion object {
        /**
         * shared() returns this one companion instance, so unionId and smsCountDown set through it
         * are seen by every caller of shared().
         */
        private var instance = LoginViewModel()
        fun shared(): LoginViewModel {
            return instance
        }
    }

    private val _smsCountDown = MutableLiveData<Long>()
    val smsCountDown: LiveData<Long> = _smsCountDown

    /**
     * Empty until getWechatUserInfo receives a non-empty unionid, after which it keeps that value.
     */
    var unionId: String = ""

    fun sendSms(phone: String, verification: String, captchaId: String) {
        requestDialog(
            ServiceCreator.create<ApiService>()
                .sendSms(AccountRequestModel(phone, verification, captchaId)),
            object : ResponseCallback<Void> {
                // A failed send only gets the default handling, so no countdown starts.
                override fun onFail(code: Int, errMsg: String) {
                    super.onFail(code, errMsg)
                }

                // The body is Void, so bean is always null, and only success reaches countDown.
                override fun onSuccess(bean: Void?) {
                    countDown()
                }
            }
        )
    }

    /**
     * Emits 0 through 60 one second apart, starting at once, and posts 60 minus each value: 60
     * right away, 0 after sixty seconds; postValue is used because intervalRange emits on RxJava's
     * computation thread.
     */
    fun countDown() {
        val second = 60L //倒数秒
        //61是因为从0到60一共61个数字，需要61秒去执行
        val subscribe = Observable.intervalRange(0, second + 1, 0, 1, TimeUnit.SECONDS)
            .subscribe { aLong -> _smsCountDown.postValue(second - aLong) }
        // Each call starts its own timer, and every timer posts into the same smsCountDown.
        addDisposable(subscribe)
    }

    /**
     * This call turns off the loading tips that the other requestDialog calls keep at the default.
     */
    fun getAgreement(result: ResponseCallback<String>) {
        requestDialog(
            ServiceCreator.create<ApiService>().getAgreement(),
            result,
            loadingTips = false
        )
    }

    fun register(
        account: String,
        smsCode: String,
        password: String,
        result: ResponseCallback<Any>
    ) {
        // The password goes out only as its MD5 hash, next to the raw SMS code.
        requestDialog(
            ServiceCreator.create<ApiService>()
                .register(RegisterRequestModel(account, RxTool.Md5(password), smsCode)),
            result
        )
    }

    fun loginByPwd(account: String, password: String, result: ResponseCallback<User>) {
        requestDialog(
            ServiceCreator.create<ApiService>()
                .login(LoginRequestModel.loginByPwd(account, RxTool.Md5(password))),
            result
        )
    }

    fun loginBySms(account: String, smsCode: String, result: ResponseCallback<User>) {
        requestDialog(
            ServiceCreator.create<ApiService>()
                .login(LoginRequestModel.loginBySms(account, smsCode)),
            result
        )
    }

    fun pwdReset(
        account: String,
        smsCode: String,
        password: String,
        result: ResponseCallback<*>
    ) {
        // Uses the same request model and hashing as register, with the new password.
        requestDialog(
            ServiceCreator.create<ApiService>()
                .pwdReset(RegisterRequestModel(account, RxTool.Md5(password), smsCode)),
            result
        )
    }

    fun getAccountInfo(accountId: String, result: ResponseCallback<AccountRes>) {
        requestDialog(
            ServiceCreator.create<ApiService>().getAccountInfo(accountId),
            result
        )
    }

    fun getPrimaryInfo(memberId: String, result: ResponseCallback<PrimaryRes>) {
        requestDialog(
            ServiceCreator.create<ApiService>().getPrimary(memberId),
            result
        )
    }

    fun getAppUpdateInfo(appType: String, result: ResponseCallback<AppUpdateInfo>) {
        requestDialog(
            ServiceCreator.create<ApiService>().getAppUpdateInfo(appType),
            result
        )
    }

    fun getWechatUserInfo(code: String, result: ResponseCallback<User>) {
        // The token exchange runs on the io scheduler against BASE_WECHAT_URL instead of the
        // default service base.
        addDisposable(
            ServiceCreator.create(ApiService::class.java, BASE_WECHAT_URL)
                .getWechatAccessToken(code)
                .subscribeOn(RxSchedulers.io)
                .subscribe({
                    // Only a non-empty unionid leads to the app login; the result callback is not
                    // called on either failure path.
                    if (!it.unionid.isNullOrEmpty()) {
                        // 微信登录方式需要的id
                        unionId = it.unionid
                        requestDialog(
                            ServiceCreator.create<ApiService>()
                                .wechatLogin(LoginRequestModel.loginByWechat(it.unionid)),
                            result,
                            loadingTips = false
                        )
                    } else {
                        // On an empty unionid, shows the error message from the token response.
                        RxToast.error(it.errmsg)
                    }
                }, {
                    RxToast.error(it.message)
                })
        )
    }

    fun loginByWechat(context: Context) {
        val wxApi = WooApp.instance().wechatApi
        // Without the WeChat client, a toast is shown and no request is sent.
        if (!wxApi.isWXAppInstalled) {
            RxToast.showToast(context, "您还未安装微信客户端！", 500)
            return
        }
        // The scope asks for user info, and the state string travels with the request.
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "zwy_wx_login"
        }
        wxApi.sendReq(req)
    }
}
