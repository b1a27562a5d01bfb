/*
 * Routes each launch by cached login state: no login opens LoginPwdActivity, otherwise
 * MainActivity. Both branches go through skipActivityAndFinishAll and then finish this activity,
 * so the splash screen never stays behind.
 */
package com.galnelix.aihealth.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tamsiree.rxkit.RxActivityTool
import com.galnelix.aihealth.MainActivity
import com.galnelix.aihealth.R
import com.galnelix.aihealth.ui.login.LoginPwdActivity
import com.galnelix.aihealth.util.CacheUtil

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!CacheUtil.isLogin()) {
            RxActivityTool.skipActivityAndFinishAll(this, LoginPwdActivity::class.java)
            finish()
        } else {
            RxActivityTool.skipActivityAndFinishAll(this, MainActivity::class.java)
            finish()
        }
    }
}
