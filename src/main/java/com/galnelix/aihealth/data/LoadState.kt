/*
 * Sealed load state with four cases for loading, failure, empty and success; the companion
 * factories build each case but return it typed as the base LoadState.
 */
package com.galnelix.aihealth.data

sealed class LoadState {
    data class Loading(val message: String?) : LoadState()
    data class Fail(val code: Int, val msg: String) : LoadState()
    data class Empty(val msg : String) : LoadState()
    data class Success(val message: String? = null) : LoadState()

    companion object {
        /**
         * The default message is used only when the argument is omitted; an explicit null stays
         * null.
         */
        fun loading(message: String? = "加载中"): LoadState = Loading(message)

        fun failure(code: Int, msg: String): LoadState = Fail(code, msg)

        fun empty(msg : String): LoadState = Empty(msg)

        fun success(message: String?): LoadState = Success(message)
    }
}
