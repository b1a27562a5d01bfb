/*
 * Wraps the default MMKV store as a key-value cache: the untyped put dispatches on the value's
 * runtime type to the matching encode call, and typed getters read values back with a fixed
 * default when a key is absent. Helper pairs such as setToken/getToken and setPhone/getPhone share
 * fixed string keys, so each key must be written and read as the same type. Every call goes
 * through the nullable mmkv field, and the getters pass a null field on as a null result. The
 * field is set when the object is first accessed, so MMKV must be initialized before that.
 */
package com.galnelix.aihealth.util

import android.os.Parcelable

import com.tencent.mmkv.MMKV

import java.util.Collections

object CacheUtil {
    /**
     * Being a var, it can be swapped for another MMKV instance, and every method then follows the
     * new one.
     */
    var mmkv: MMKV? = MMKV.defaultMMKV()

    /**
     * 添加缓存
     */
    fun put(key: String, value: Any?): Boolean {
        // Only the listed types are stored. Anything else, including null or a Set or Parcelable
        // typed as Any, yields false without writing. For example, put("k", 3) takes the Int
        // branch.
        val result = when (value) {
            is String -> mmkv?.encode(key, value)
            is Float -> mmkv?.encode(key, value)
            is Boolean -> mmkv?.encode(key, value)
            is Int -> mmkv?.encode(key, value)
            is Long -> mmkv?.encode(key, value)
            is Double -> mmkv?.encode(key, value)
            is ByteArray -> mmkv?.encode(key, value)
            else -> false
        }
        return result as Boolean
    }

    /**
     * 添加缓存
     */
    fun <T : Parcelable> put(key: String, t: T?): Boolean {
        // A null Parcelable is reported as a failed write and leaves any existing value under the
        // key unchanged.
        return if (t == null) {
            false
        } else {
            mmkv?.encode(key, t) as Boolean
        }
    }

    /**
     * 添加缓存
     */
    fun put(key: String, sets: Set<String>?): Boolean {
        return if (sets == null) {
            false
        } else {
            mmkv?.encode(key, sets) as Boolean
        }
    }

    /**
     * 获取Int
     */
    fun getInt(key: String): Int? {
        // A missing key reads as 0, so a stored 0 and an absent key look the same; the same holds
        // for the other numeric and Boolean getters.
        return mmkv?.decodeInt(key, 0)
    }

    /**
     * 获取Double
     */
    fun getDouble(key: String): Double? {
        return mmkv?.decodeDouble(key, 0.0)
    }

    /**
     * 获取Long
     */
    fun getLong(key: String): Long? {
        return mmkv?.decodeLong(key, 0L)
    }

    /**
     * 存Long
     */
    fun putLong(key: String, value: Long): Boolean? {
        return mmkv?.encode(key, value)
    }

    /**
     * 获取Boolean
     */
    fun getBoolean(key: String): Boolean? {
        return mmkv?.decodeBool(key, false)
    }

    /**
     * 获取Float
     */
    fun getFloat(key: String): Float? {
        return mmkv?.decodeFloat(key, 0f)
    }

    /**
     * 获取ByteArray
     */
    fun getByteArray(key: String): ByteArray? {
        // Unlike the other getters, this one has no default, so a missing key gives null.
        return mmkv?.decodeBytes(key)
    }

    /**
     * 获取String
     */
    fun getString(key: String): String? {
        // A missing key gives an empty string rather than null, which isLogin relies on.
        return mmkv?.decodeString(key, "")
    }

    /**
     * 获取Parcelable
     */
    inline fun <reified T : Parcelable> getParcelable(key: String): T? {
        return mmkv?.decodeParcelable(key, T::class.java)
    }

    /**
     * 根据key获取内容
     */
    fun getStringSet(key: String): Set<String>? {
        // A missing key gives an empty set rather than null.
        return mmkv?.decodeStringSet(key, Collections.emptySet())
    }

    /**
     * 移除某个key值已经对应的值
     */
    fun removeKey(key: String) {
        mmkv?.removeValueForKey(key)
    }

    /**
     * 清除所有数据
     */
    fun clearAll() {
        mmkv?.clearAll()
    }

    /**
     * 获取手机号
     */
    fun getPhone(): String? {
        return getString("phone")
    }

    /**
     * 设置手机号
     */
    fun setPhone(phone: String) {
        put("phone", phone)
    }

    /**
     * 获取密码
     */
    fun getPwd(): String? {
        return getString("password")
    }

    /**
     * 设置密码
     */
    fun setPwd(pwd: String) {
        put("password", pwd)
    }

    /**
     * 获取token
     */
    fun getToken(): String? {
        return getString("token")
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        // Logged in means both token and phone are non-blank. A missing key reads as an empty
        // string, so either one missing yields false.
        return getToken()!!.isNotBlank() && getPhone()!!.isNotBlank()
    }

    /**
     * 设置token
     */
    fun setToken(token: String) {
        put("token", token)
    }

    /**
     * 获取非首次启动标记
     */
    fun isNotFirstLaunch() = getBoolean("NotFirst")

    /**
     * 设置非首次启动
     */
    fun setNotFirst() {
        // Stored as a Boolean so that getBoolean reads it back; until this runs, isNotFirstLaunch
        // reads false.
        put("NotFirst", true)
    }

    /**
     * 设置推送开关
     */
    fun enablePushSwitch(enable: Boolean) {
        // Until this is first called, getPushSwitch reads false because getBoolean defaults to
        // false.
        put("enablePush", enable)
    }
    /**
     * 获取推送开关
     */
    fun getPushSwitch() = getBoolean("enablePush")
}
