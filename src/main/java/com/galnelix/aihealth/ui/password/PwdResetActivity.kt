/*
 * Lets a user reset a password by phone. The picture captcha loaded into ivSms returns a captcha
 * id. That id, the phone number and the typed captcha code request an SMS code through
 * LoginViewModel. The SMS code and new password are then sent with pwdReset. The view model's
 * smsCountDown LiveData feeds the SMS button, and the screen closes on toolbar back or after a
 * successful reset.
 */
package com.galnelix.aihealth.ui.password

import android.os.Bundle
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseActivity
import com.galnelix.aihealth.ext.loadVerificationCode
import com.galnelix.aihealth.ext.smsCountDown
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.ui.login.LoginViewModel

class PwdResetActivity : BaseActivity(R.layout.activity_pwd_reset) {

    private val mViewModel by viewModels<LoginViewModel>()
    /**
     * Set only by loadVerificationCode's callback. While it is null, pressing the SMS button does
     * nothing once the field checks pass.
     */
    private var captchaId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.ivSms).loadVerificationCode {
            captchaId = it
        }
        // The phone is checked before the captcha code. The first empty field shows a toast and
        // ends the handler, so an empty phone hides any captcha-code prompt.
        findViewById<Button>(R.id.btnSmsGet).setOnClickListener {
            val telephone =
                findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
            if (telephone.isEmpty()) {
                RxToast.showToast("请输入手机号码")
                return@setOnClickListener
            }
            val code = findViewById<TextInputLayout>(R.id.textFieldIvSms).editText?.text.toString()
            if (code.isEmpty()) {
                RxToast.showToast("请输入图片验证码")
                return@setOnClickListener
            }
            captchaId?.let { mViewModel.sendSms(telephone, code, it) }
        }
        findViewById<Button>(R.id.btnPwdReset).setOnClickListener {
            clickPwdReset()
        }
    }

    override fun initData() {
        // Each countdown value the view model posts goes to the SMS button. The observer is bound
        // to this activity's lifecycle, so updates stop when the screen is destroyed.
        mViewModel.smsCountDown.observe(this){
            findViewById<Button>(R.id.btnSmsGet).smsCountDown(it)
        }
    }

    private fun clickPwdReset() {
        val telephone =
            findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
        if (telephone.isEmpty()) {
            RxToast.showToast("请输入手机号码")
            return
        }
        val smsCode =
            findViewById<TextInputLayout>(R.id.textFieldPhoneSms).editText?.text.toString()
        if (smsCode.isEmpty()) {
            RxToast.showToast("请输入手机验证码")
            return
        }
        val password = findViewById<TextInputLayout>(R.id.textFieldPwd).editText?.text.toString()
        if (password.isEmpty()) {
            RxToast.showToast("请输入密码")
            return
        }
        // Only success closes the screen. onFail just defers to ResponseCallback's default
        // handling and leaves the form filled for another try.
        mViewModel.pwdReset(
            telephone,
            smsCode,
            password,
            object : ResponseCallback<Void?> {
                override fun onFail(code: Int, message: String) {
                    super.onFail(code, message)
                }

                override fun onSuccess(data: Void?) {
                    finish()
                }
            }
        )
    }

}
