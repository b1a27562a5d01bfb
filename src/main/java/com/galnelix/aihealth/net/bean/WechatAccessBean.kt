/*
 * Holds a token response whose token, lifetime, ids and scope default to empty or zero, while
 * errmsg and errcode have no default and must be supplied.
 */
package com.galnelix.aihealth.net.bean

data class WechatAccessBean(
    //接口调用凭证
    var access_token: String = "",
    //access_token接口调用凭证超时时间，单位（秒）
    var expires_in: Int = 0,
    //用户刷新access_token
    var refresh_token : String = "",
    //授权用户唯一标识
    var openid : String = "",
    //用户授权的作用域，使用逗号（,）分隔
    var scope : String = "",
    //当且仅当该网站应用已获得该用户的userinfo授权时，才会出现该字段
    var unionid : String = "",

    //错误信息
    var errmsg:String,
    //错误码
    var errcode: Int
    )
