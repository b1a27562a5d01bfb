// Stand-in for Tencent's MMKV (com.tencent.mmkv), whose native library can't load under
// Robolectric: the same key-value API handed on to SharedPreferences. Each call looks up the
// SharedPreferences of the context given to the latest initialize(), so an MMKV kept across
// Applications (as in tests) always writes to the current one.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor(private val mmapID: String) {

    companion object {
        private const val DEFAULT_ID = "mmkv.default"

        @Volatile
        private var appContext: Context? = null
        private val defaultInstance = MMKV(DEFAULT_ID)

        /** Keeps [context]'s application context for every MMKV from now on; returns the prefs name. */
        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext ?: context
            return DEFAULT_ID
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = defaultInstance
    }

    private fun prefs(): SharedPreferences {
        val context = appContext ?: throw IllegalStateException("MMKV.initialize(context) was not called")
        return context.getSharedPreferences(mmapID, Context.MODE_PRIVATE)
    }

    private inline fun write(block: SharedPreferences.Editor.() -> Unit): Boolean =
        prefs().edit().apply(block).commit()

    fun encode(key: String, value: String?): Boolean = write { putString(key, value) }
    fun encode(key: String, value: Float): Boolean = write { putFloat(key, value) }
    fun encode(key: String, value: Boolean): Boolean = write { putBoolean(key, value) }
    fun encode(key: String, value: Int): Boolean = write { putInt(key, value) }
    fun encode(key: String, value: Long): Boolean = write { putLong(key, value) }

    /** Doubles are kept as the long of their bits. */
    fun encode(key: String, value: Double): Boolean = write { putLong(key, java.lang.Double.doubleToRawLongBits(value)) }

    /** Byte arrays are kept as Base64 text. */
    fun encode(key: String, value: ByteArray?): Boolean =
        write { putString(key, value?.let { Base64.encodeToString(it, Base64.NO_WRAP) }) }

    /** Parcelables are written to a Parcel and kept as Base64 text of its bytes. */
    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return write { remove(key) }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return encode(key, parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    fun encode(key: String, value: Set<String>?): Boolean = write { putStringSet(key, value) }

    fun decodeInt(key: String, defaultValue: Int): Int = prefs().getInt(key, defaultValue)

    fun decodeDouble(key: String, defaultValue: Double): Double {
        val prefs = prefs()
        return if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L)) else defaultValue
    }

    fun decodeLong(key: String, defaultValue: Long): Long = prefs().getLong(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs().getBoolean(key, defaultValue)

    fun decodeFloat(key: String, defaultValue: Float): Float = prefs().getFloat(key, defaultValue)

    fun decodeBytes(key: String): ByteArray? = prefs().getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun decodeString(key: String, defaultValue: String?): String? = prefs().getString(key, defaultValue)

    /** Reads back a Parcelable stored by [encode] through [tClass]'s CREATOR; null when absent. */
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = decodeBytes(key) ?: return null
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun decodeStringSet(key: String, defaultValue: Set<String>?): Set<String>? =
        prefs().getStringSet(key, defaultValue)?.toSet()

    fun removeValueForKey(key: String) {
        write { remove(key) }
    }

    fun clearAll() {
        write { clear() }
    }
}
