/*
 * Receives WeChat SDK callbacks and turns an approved auth response into an app login. The
 * launching intent goes to the shared WeChat API from WooApp, which calls back onReq or onResp on
 * this handler. An accepted code drives loginSuccess, which chains three LoginViewModel requests:
 * it stores the token, looks up the account, then caches the phone before MainActivity opens.
 * Failures show toasts.
 */
package com.galnelix.aihealth.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.view.RxToast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.galnelix.aihealth.MainActivity
import com.galnelix.aihealth.WooApp
import com.galnelix.aihealth.data.model.AccountRes
import com.galnelix.aihealth.data.model.PrimaryRes
import com.galnelix.aihealth.data.model.User
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.ui.login.LoginViewModel
import com.galnelix.aihealth.ui.register.RegisterActivity
import com.galnelix.aihealth.util.CacheUtil

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupWechat()
    }

    private fun setupWechat() {
        val api = WooApp.instance().wechatApi
        // handleIntent reads the SDK result out of the intent and dispatches it to onReq or onResp
        // on this handler.
        api.handleIntent(intent, this)
    }


    override fun onReq(baseReq: BaseReq?) {
        println(baseReq.toString())
    }

    fun loginError() {
        RxToast.error("微信登录失败", 2000)
    }

    /**
     * Each request is sent only after the previous one succeeds, because the account lookup needs
     * accountID from the first response and the primary lookup needs memberId from the second.
     */
    private fun loginSuccess(code: String) {
        //微信账号登陆
        LoginViewModel.shared()
            .getWechatUserInfo(code, object : ResponseCallback<User> {
                override fun onSuccess(bean: User?) {
                    // A null User ends the chain silently, with neither a toast nor navigation.
                    bean?.run {
                        CacheUtil.setToken(this.token)

                        LoginViewModel.shared()
                            .getAccountInfo(accountID, object : ResponseCallback<AccountRes> {
                                override fun onSuccess(bean: AccountRes?) {
                                    bean?.let { userInfo ->
                                        LoginViewModel.shared()
                                            .getPrimaryInfo(userInfo.memberId, object : ResponseCallback<PrimaryRes> {
                                                override fun onSuccess(bean: PrimaryRes?) {
                                                    // The phone is cached only when both the response
                                                    // and its phoneNo are non-null; the success toast
                                                    // and navigation run either way.
                                                    bean?.let {
                                                        it.phoneNo?.let { phone ->
                                                            CacheUtil.setPhone(phone)
                                                        }
                                                    }

                                                    RxToast.success("微信登录成功", 500)
                                                    RxActivityTool.skipActivityAndFinishAll(
                                                        this@WXEntryActivity,
                                                        MainActivity::class.java
                                                    )
                                                }

                                                override fun onFail(code: Int, message: String) {
                                                    loginError()
                                                }
                                            })
                                    }
                                }

                                override fun onFail(code: Int, message: String) {
                                    loginError()
                                }
                            })
                    }

                }

                override fun onFail(code: Int, message: String) {
//                    微信账号未注册，跳转注册页面 请求
                    if (code == 20007) {
                        RxActivityTool.skipActivity(
                            this@WXEntryActivity,
                            RegisterActivity::class.java
                        )
                    }

                    RxToast.error(message, 500)

                }
            })
        // finish runs right after the first request is sent, without waiting for its callbacks.
        finish()
    }


    override fun onResp(baseResp: BaseResp?) {
        if (baseResp != null) {
            // Only auth and mini-program responses are handled; other types fall through to
            // finish.
            when (baseResp.type) {
                //授权登陆
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    //授权码
                    val authCode = (baseResp as SendAuth.Resp).code

                    // Any errCode other than ERR_OK, such as a refusal or a cancel, skips login
                    // and just closes the activity.
                    when (baseResp.errCode) {
                        //用户同意
                        BaseResp.ErrCode.ERR_OK -> {
                            //用户同意授权后得到 code平台通过code 获取accessToken获取用户信息
                            loginSuccess(authCode)
                        }
                    }
                }

                ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                    val extMsg = (baseResp as WXLaunchMiniProgram.Resp).extMsg
                    println(extMsg)
                }

            }

        }
        // The activity closes after every callback, including a null response.
        finish()
    }


}
