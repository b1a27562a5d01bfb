/*
 * Wraps every backend reply. isSuccess is true only for code 200, and responseMsg turns a null msg
 * into an empty string.
 */
package com.galnelix.aihealth.net.api

/**
 * 后台接口统一返回格式 {"code":200,"msg":"...","data":...}，code 为 200 时成功
 */
data class ApiResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?,
) {
    val isSuccess: Boolean get() = code == 200
    val responseCode: Int get() = code
    val responseMsg: String get() = msg ?: ""
}
