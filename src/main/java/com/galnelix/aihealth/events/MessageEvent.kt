/*
 * Carries an EventBus event whose payload is a string-keyed map. put stores a value under its key,
 * overwrites any earlier value for that key, and returns the same event so calls can be chained.
 */
package com.galnelix.aihealth.events

/**
 * 事件附加字段key
 */
private const val KEY_BOOL = "key_bool"
private const val KEY_STRING = "key_string"
private const val KEY_INT = "key_int"
private const val KEY_PARCELABLE = "key_parcelable"
private const val KEY_SERIALIZABLE = "key_serializable"

/**
 * EventBus 事件，附加字段按 key 存取
 */
class MessageEvent {
    val extras = HashMap<String, Any>()

    fun put(key: String, value: Any): MessageEvent {
        extras[key] = value
        return this
    }
}
