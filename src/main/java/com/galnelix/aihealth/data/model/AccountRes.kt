package com.galnelix.aihealth.data.model

/**
 * Holds the account and member id together with the WeChat OpenId and UnionId.
 */
data class AccountRes (
    val account:String,//	账号
    val memberId:String,//	会员Id
    val openId:String,//	微信OpenId
    val unionId:String,//	微信UnionId
)
