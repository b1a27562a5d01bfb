/*
 * Models a request as success with data and optional message, failure with code and message,
 * loading, or idle. With T declared out and the non-data cases typed Result<Nothing>, Loading,
 * Idle and Failure fit a Result of any type. The factories return Result<T> so inference picks the
 * wider type.
 */
package com.galnelix.aihealth.base

sealed class Result<out T> {

    data class Success<out T>(val data: T, val msg: String? = null) : Result<T>()
    data class Failure(val code: Int, val msg: String) : Result<Nothing>()
    object Loading : Result<Nothing>()
    object Idle : Result<Nothing>()

    companion object {
        fun <T> success(result: T, msg: String? = null): Result<T> = Success(result, msg)
        fun <T> idle(): Result<T> = Idle
        fun <T> loading(): Result<T> = Loading
        fun <T> failure(code: Int, msg: String): Result<T> = Failure(code, msg)
    }
}
