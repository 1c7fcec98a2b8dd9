package shared.json.ext.kt

import app.util.FieldSetter
import org.json.JSONArray
import org.json.JSONObject

/* Extension helpers over Android's org.json for the analytics pages (Java sees them as JsonExtKt). */

/** A new array holding the same entries (the entries themselves are shared). */
fun JSONArray.copyArray(): JSONArray {
    val copy = JSONArray()
    for (i in 0 until length()) {
        copy.put(opt(i))
    }
    return copy
}

/** The array under key; a missing key or another type throws JSONException, as getJSONArray does. */
fun JSONObject.getArray(key: String): JSONArray = getJSONArray(key)

fun JSONArray.getObjectAt(index: Int): JSONObject? = opt(index) as? JSONObject

fun JSONArray.replaceAt(index: Int, obj: JSONObject?) {
    put(index, obj)
}

/** The raw value under key (an Integer for whole numbers), or null when it is missing. */
fun getInt(obj: JSONObject, key: String): Any? = obj.opt(key)?.takeUnless { it == JSONObject.NULL }

/** true for a Boolean true or the text "true"; anything else, or a missing key, is false. */
fun getBoolean(obj: JSONObject, key: String): Boolean = obj.optBoolean(key, false)

/**
 * Hands every key of the object, with its value, to the setter, which writes the value it settles
 * on back into its own JSON (a zone reset writes the zone's default values).
 */
fun JSONObject.setListener(listener: FieldSetter) {
    val names = ArrayList<String>()
    keys().forEach { names.add(it) }
    for (name in names) {
        listener.putValue(name, opt(name))
    }
}
