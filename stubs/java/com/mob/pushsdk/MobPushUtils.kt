// Stand-in for MobPush's MobPushUtils (com.mob.pushsdk), which no registry serves: reads the push
// payload out of a notification intent.
package com.mob.pushsdk

import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

object MobPushUtils {
    /**
     * The intent's extras as one JSONObject in the array (a MobPushNotifyMessage becomes its
     * extras map); an empty array when the intent has no extras.
     */
    @JvmStatic
    fun parseMainPluginPushIntent(intent: Intent): JSONArray {
        val result = JSONArray()
        val extras = intent.extras
        if (extras == null || extras.isEmpty) return result
        val json = JSONObject()
        for (key in extras.keySet()) {
            @Suppress("DEPRECATION")
            val value = extras.get(key)
            json.put(key, if (value is MobPushNotifyMessage) JSONObject(value.extrasMap as Map<*, *>) else JSONObject.wrap(value))
        }
        result.put(json)
        return result
    }
}
