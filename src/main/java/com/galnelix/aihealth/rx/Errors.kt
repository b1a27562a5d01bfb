/*
 * A closed exception hierarchy; its one case, Error, carries a numeric code and a message.
 */
package com.galnelix.aihealth.rx

sealed class Errors : Exception() {
    data class Error(val code: Int, override val message: String) : Errors()
}
