/*
 * SMS login screen. A picture captcha is loaded into ivSms and its id is kept in captchaId. The
 * get-code button sends the phone, the typed picture code and captchaId to LoginViewModel.sendSms,
 * and the view model's smsCountDown drives that button. The login button validates the phone, the
 * SMS code and the agreement, then calls loginBySms. On success the token and phone are cached and
 * MainActivity is opened.
 */
package com.galnelix.aihealth.ui.login

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.MainActivity
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseActivity
import com.galnelix.aihealth.data.model.User
import com.galnelix.aihealth.ext.loadVerificationCode
import com.galnelix.aihealth.ext.smsCountDown
import com.galnelix.aihealth.ext.toPrivacyActivity
import com.galnelix.aihealth.ext.toServiceActivity
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.util.CacheUtil

/**
 * 短信登录界面
 */
class LoginSmsActivity : BaseActivity(R.layout.activity_login_sms) {

    private val mViewModel by viewModels<LoginViewModel>()

    /**
     * Null until the captcha loader's callback delivers an id; it is replaced whenever that
     * callback fires.
     */
    private var captchaId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        //用户协议
        findViewById<MaterialTextView>(R.id.tvServiceAgreement).setOnClickListener {
            toServiceActivity(this)
        }
        //隐私政策
        findViewById<MaterialTextView>(R.id.tvPrivacyAgreement).setOnClickListener {
            toPrivacyActivity(this)
        }
        //加载图形验证码
        findViewById<AppCompatImageView>(R.id.ivSms).loadVerificationCode {
            captchaId = it
        }
        //点击获取手机验证码
        findViewById<Button>(R.id.btnSmsGet).setOnClickListener {
            // The return@setOnClickListener inside apply leaves the whole click handler, so an
            // empty phone stops it before the picture code is even read.
            val phone = findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
                .apply {
                    if (isEmpty()) {
                        RxToast.showToast("请输入手机号码")
                        return@setOnClickListener
                    }
                }
            val imageCode =
                findViewById<TextInputLayout>(R.id.textFieldIvSms).editText?.text.toString()
                    .apply {
                        if (isEmpty()) {
                            RxToast.showToast("请输入图片验证码")
                            return@setOnClickListener
                        }
                    }
            // While captchaId is still null the click does nothing and shows no toast; inside
            // apply, this is the non-null id.
            captchaId?.apply {
                mViewModel.sendSms(phone, imageCode, captchaId = this)
            }
        }
        //登录
        findViewById<Button>(R.id.btnLoginSms).setOnClickListener {
            clickLogin()
        }
    }

    override fun initData() {
        // Observed with this activity as owner, so updates stop once it is destroyed; each value
        // is handed to the button's smsCountDown extension.
        mViewModel.smsCountDown.observe(this) {
            findViewById<Button>(R.id.btnSmsGet).smsCountDown(it)
        }
    }

    /**
     * 点击登录
     */
    private fun clickLogin() {
        // The bare return inside the inline apply exits clickLogin itself.
        val phone = findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
            .apply {
                if (isEmpty()) {
                    RxToast.showToast("请输入手机号码")
                    return
                }
            }
        val code = findViewById<TextInputLayout>(R.id.textFieldPhoneSms).editText?.text.toString()
            .apply {
                if (isEmpty()) {
                    RxToast.showToast("请输入手机验证码")
                    return
                }
            }
        // Unlike the password screen, the agreement is checked last, after the phone and the code.
        findViewById<CheckBox>(R.id.cbAgreement).isChecked.apply {
            if (!this) {
                RxToast.showToast("请同意条款")
                return
            }
        }

        mViewModel.loginBySms(phone, code, object : ResponseCallback<User> {
            override fun onSuccess(bean: User?) {
                //缓存token 手机号
                bean?.apply {
                    CacheUtil.setToken(this.token)
                    CacheUtil.setPhone(phone)
                }
                //跳转主界面 并关闭所有界面
                RxActivityTool.skipActivityAndFinishAll(this@LoginSmsActivity, MainActivity::class.java)
            }
        })
    }
}
