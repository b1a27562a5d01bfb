/*
 * Registers a new account by phone number. A picture captcha loaded into ivSms returns a captcha
 * id. With the phone number and typed captcha code, that id requests an SMS code through
 * LoginViewModel, whose smsCountDown LiveData then drives the SMS button. clickRegister validates
 * the form and calls register. Both a successful registration and the toolbar's back button go
 * through back(), which closes the screen and clears unionId on the shared LoginViewModel. The
 * agreement texts open the service and privacy screens.
 */
package com.galnelix.aihealth.ui.register

import android.widget.Button
import android.widget.CheckBox
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseActivity
import com.galnelix.aihealth.ext.loadVerificationCode
import com.galnelix.aihealth.ext.smsCountDown
import com.galnelix.aihealth.ext.toPrivacyActivity
import com.galnelix.aihealth.ext.toServiceActivity
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.ui.login.LoginViewModel
import android.os.Bundle

class RegisterActivity : BaseActivity(R.layout.activity_register) {

    private val mViewModel by viewModels<LoginViewModel>()

    /**
     * Set only by loadVerificationCode's callback. While it is null, the SMS request is skipped
     * silently.
     */
    private var captchaId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            back()
        }
        findViewById<MaterialTextView>(R.id.tvServiceAgreement).setOnClickListener {
            toServiceActivity(this)
        }
        findViewById<MaterialTextView>(R.id.tvPrivacyAgreement).setOnClickListener {
            toPrivacyActivity(this)
        }
        findViewById<AppCompatImageView>(R.id.ivSms).loadVerificationCode {
            captchaId = it
        }
        // The phone is checked before the captcha code, and the first empty field gets a toast and
        // stops the handler.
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
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            clickRegister()
        }
    }

    override fun initData() {
        mViewModel.smsCountDown.observe(this){
            findViewById<Button>(R.id.btnSmsGet).smsCountDown(it)
        }
    }

    /**
     * Resets unionId on the object from LoginViewModel.shared(), not on mViewModel. Any later
     * reader of that shared value sees it reset whether the user backed out or registered.
     */
    private fun back() {
        finish()
        LoginViewModel.shared().unionId = ""
    }

    /**
     * Validates in a fixed order (phone, SMS code, password, confirmation, equality, agreement
     * checkbox) and stops at the first failure with one toast. For example, password "abc" with
     * confirmation "abd" passes the empty checks but stops at the mismatch, so the checkbox is
     * read only once both passwords match.
     */
    private fun clickRegister() {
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
        val passwordAgain =
            findViewById<TextInputLayout>(R.id.textFieldPwdAgain).editText?.text.toString()
        if (passwordAgain.isEmpty()) {
            RxToast.showToast("请输入确认密码")
            return
        }
        if (password != passwordAgain) {
            RxToast.showToast("两次密码输入不一致")
            return
        }
        if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
            RxToast.showToast("请同意条款")
            return
        }
        // On success back() runs, so registering also clears the shared unionId. onFail only
        // defers to the default handling and keeps the screen open.
        mViewModel.register(
            telephone,
            smsCode,
            password,
            object : ResponseCallback<Any?> {
                override fun onFail(code: Int, message: String) {
                    super.onFail(code, message)
                }

                override fun onSuccess(data: Any?) {
                    back()
                }
            }
        )
    }

}
