// Stand-in for MobTools' Hashon (com.mob.tools.utils), which no registry serves: parses a JSON
// object with org.json into HashMaps, ArrayLists and plain values.
package com.mob.tools.utils

import org.json.JSONArray
import org.json.JSONObject

class Hashon {
    /** The JSON object [json] as a map; JSON null becomes a null value. Throws on bad JSON. */
    @Suppress("UNCHECKED_CAST")
    fun fromJson(json: String): HashMap<String, Any> = toMap(JSONObject(json)) as HashMap<String, Any>

    private fun toMap(obj: JSONObject): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for (key in obj.keys()) map[key] = toValue(obj.get(key))
        return map
    }

    private fun toValue(value: Any?): Any? = when (value) {
        JSONObject.NULL, null -> null
        is JSONObject -> toMap(value)
        is JSONArray -> ArrayList<Any?>().apply { for (i in 0 until value.length()) add(toValue(value.get(i))) }
        else -> value
    }
}
