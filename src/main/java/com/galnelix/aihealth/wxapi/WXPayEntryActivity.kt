/*
 * Receives WeChat Pay results through the shared WeChat API and reports them to WooApp.wxPayResult
 * as a success flag plus a message.
 */
package com.galnelix.aihealth.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.galnelix.aihealth.WooApp

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWechat()
    }

    private fun setupWechat() {
        val api = WooApp.instance().wechatApi
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        println("WXPayEntryActivity $baseReq")
    }

    override fun onResp(baseResp: BaseResp?) {

        // Null or non-pay responses leave the activity open, since finish is called only inside
        // this branch.
        if (baseResp != null && baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Success maps to true; a user cancel and every other errCode map to false, each with
            // its own message.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                WooApp.instance().wxPayResult(true, "支付成功")
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WooApp.instance().wxPayResult(false, "取消支付")
            } else {
                WooApp.instance().wxPayResult(false, "支付失败")
            }
            finish()
        }
    }

}
