/*
 * Password login screen. initData prefills the phone and password fields from CacheUtil. The login
 * button runs the agreement, phone and password checks, then hands both values to
 * LoginViewModel.loginByPwd. On a non-null User the phone, password and token go back into
 * CacheUtil, so the next visit is prefilled, and the app jumps to MainActivity. The other buttons
 * open SMS login, registration, password reset, the two agreement pages or WeChat login.
 */
package com.galnelix.aihealth.ui.login

import android.os.Bundle
import android.text.Editable
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.viewModels
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.tamsiree.rxkit.RxActivityTool
import com.tamsiree.rxkit.view.RxToast
import com.galnelix.aihealth.MainActivity
import com.galnelix.aihealth.R
import com.galnelix.aihealth.base.BaseActivity
import com.galnelix.aihealth.data.model.User
import com.galnelix.aihealth.ext.toPrivacyActivity
import com.galnelix.aihealth.ext.toServiceActivity
import com.galnelix.aihealth.net.api.ResponseCallback
import com.galnelix.aihealth.ui.password.PwdResetActivity
import com.galnelix.aihealth.ui.register.RegisterActivity
import com.galnelix.aihealth.util.CacheUtil

/**
 * 密码登录界面
 */
class LoginPwdActivity : BaseActivity(R.layout.activity_login_pwd) {

    /**
     * Obtained through viewModels, so it is scoped to this activity and survives configuration
     * changes; both password and WeChat login go through it.
     */
    private val mViewModel by viewModels<LoginViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)
        //短信登录
        findViewById<Button>(R.id.btnLoginSms).setOnClickListener {
            // Each navigation button starts its target screen through RxActivityTool; no input
            // typed on this screen is passed along.
            RxActivityTool.skipActivity(this, LoginSmsActivity::class.java)
        }
        //注册
        findViewById<MaterialTextView>(R.id.tvRegister).setOnClickListener {
            RxActivityTool.skipActivity(this, RegisterActivity::class.java)
        }
        //忘记密码
        findViewById<MaterialTextView>(R.id.tvPwdForget).setOnClickListener {
            RxActivityTool.skipActivity(this, PwdResetActivity::class.java)
        }
        //登录
        findViewById<Button>(R.id.btnLoginPwd).setOnClickListener {
            login()
        }
        //用户协议
        findViewById<MaterialTextView>(R.id.tvServiceAgreement).setOnClickListener {
            toServiceActivity(this)
        }
        //隐私政策
        findViewById<MaterialTextView>(R.id.tvPrivacyAgreement).setOnClickListener {
            toPrivacyActivity(this)
        }
        //微信登录
        findViewById<Button>(R.id.btnLoginWechat).setOnClickListener {
            loginByWechat()
        }
    }

    /**
     * 初始数据
     */
    override fun initData() {
        // These are the values written by an earlier successful password login; the phone can also
        // come from an SMS login.
        val mobile = CacheUtil.getPhone()
        val password = CacheUtil.getPwd()

        // The ?. skips the assignment if the layout holds no EditText.
        findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text =
            Editable.Factory.getInstance().newEditable(mobile)

        findViewById<TextInputLayout>(R.id.textFieldPwd).editText?.text =
            Editable.Factory.getInstance().newEditable(password)
    }

    /**
     * 验证是否开启同意协议
     */
    private fun checkAgreement(): Boolean {
        // Returns false and shows a toast when the box is unticked; both login and WeChat login
        // stop on false.
        return if (!findViewById<CheckBox>(R.id.cbAgreement).isChecked) {
            RxToast.showToast("请同意条款")
            false
        } else {
            true
        }
    }

    /**
     * 验证手机号码是否为空
     */
    private fun checkPhone(): Boolean {
        // Only emptiness is checked, not format; if editText were null, toString would give the
        // text "null", which passes.
        return if (findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
                .isEmpty()
        ) {
            RxToast.showToast("请输入手机号码")
            false
        } else {
            true
        }
    }

    /**
     * 密码校验
     */
    private fun checkPassword(): Boolean {
        return if (findViewById<TextInputLayout>(R.id.textFieldPwd).editText?.text.toString()
                .isEmpty()
        ) {
            RxToast.showToast("请输入密码")
            false
        } else {
            true
        }
    }

    /**
     * 登录
     */
    private fun login() {
        // Because of short-circuit order, only the first failing check shows its toast: with the
        // box unticked and the phone empty, the user sees only the agreement toast.
        if (!checkAgreement() || !checkPhone() || !checkPassword()) {
            return
        }

        // These are read after validation, so both strings are known to be non-empty.
        val phone = findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString()
        val pwd = findViewById<TextInputLayout>(R.id.textFieldPwd).editText?.text.toString()

        mViewModel.loginByPwd(phone, pwd, object : ResponseCallback<User> {
            override fun onSuccess(bean: User?) {
                // A null User ends here with no caching, no navigation and no toast.
                bean ?: return
                //缓存手机号 密码 token
                with(CacheUtil) {
                    // The fields are read again when the callback runs rather than taken from
                    // phone and pwd above.
                    setPhone(findViewById<TextInputLayout>(R.id.textFieldPhone).editText?.text.toString())
                    setPwd(findViewById<TextInputLayout>(R.id.textFieldPwd).editText?.text.toString())
                    setToken(bean.token)
                }
                //跳转主界面
                RxActivityTool.skipActivityAndFinishAll(this@LoginPwdActivity, MainActivity::class.java)
                //关闭当前界面
                finish()
            }

            override fun onFail(code: Int, message: String) {
                // The server message is appended straight after the prefix with no separator.
                RxToast.error("登录失败" + message)
            }

        })
    }

    /**
     * 微信授权登录
     */
    private fun loginByWechat() {
        // Only the agreement is required here; the phone and password fields are ignored, and the
        // activity itself is passed to the view model.
        if (checkAgreement()) {
            mViewModel.loginByWechat(this)
        }
    }
}
