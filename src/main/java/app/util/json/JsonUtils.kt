package app.util.json

import android.util.Log
import app.camera.settings2.CameraItem
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.InputStream

/**
 * Null-tolerant getters and setters over Android's org.json, as the analytics, camera and audio
 * tasks use them: a missing key, a JSON null or a value of another type reads as null.
 */
object JsonUtils {

    private const val TAG = "JsonUtils"

    /** Reads the whole stream as UTF-8 text; null when nothing could be read. */
    fun readStream(inputStream: InputStream): String? =
            try {
                inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                null
            }

    /** Parses a JSON array; a text that is not one throws JSONException. */
    fun parseArray(json: String): JSONArray = JSONArray(json)

    /** Parses the stream's text as one JSON object; a body that is not one throws JSONException. */
    @JvmStatic
    fun readJsonObject(inputStream: InputStream): JSONObject =
            JSONObject(inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })

    @JvmStatic
    fun getRawValue(obj: JSONObject?, key: String): Any? = obj?.opt(key)?.takeUnless { it == JSONObject.NULL }

    @JvmStatic
    fun getStringOrNull(obj: JSONObject?, key: String): String? = getRawValue(obj, key) as? String

    @JvmStatic
    fun getIntegerOrNull(obj: JSONObject?, key: String): Int? = getRawValue(obj, key) as? Int

    @JvmStatic
    fun getArrayOrNull(obj: JSONObject?, key: String): JSONArray? = getRawValue(obj, key) as? JSONArray

    @JvmStatic
    fun getObjectOrNull(obj: Any?, key: String): JSONObject? = getRawValue(obj as? JSONObject, key) as? JSONObject

    @JvmStatic
    fun getObjectAt(array: JSONArray, index: Int): JSONObject? = array.opt(index) as? JSONObject

    /** Replaces (or, one past the end, appends) the entry at index. */
    @JvmStatic
    fun setObjectAt(array: JSONArray, index: Int, obj: JSONObject?) {
        array.put(index, obj)
    }

    /** A new array holding the same entries (the entries themselves are shared). */
    @JvmStatic
    fun copyArray(array: JSONArray): JSONArray {
        val copy = JSONArray()
        for (i in 0 until array.length()) {
            copy.put(array.opt(i))
        }
        return copy
    }

    /**
     * true for a Boolean true, a number other than 0, or the text "true" or "1" (case ignored), as
     * the analytics data writes "enabled" both as a flag and as "0"/"1"; anything else is false.
     */
    @JvmStatic
    fun getBoolean(obj: JSONObject?, key: String): Boolean =
            when (val value = getRawValue(obj, key)) {
                is Boolean -> value
                is Number -> value.toDouble() != 0.0
                is String -> value.equals("true", ignoreCase = true) || value == "1"
                else -> false
            }

    @JvmStatic
    fun putValue(obj: JSONObject, key: String, value: Any?) {
        obj.put(key, value)
    }

    @JvmStatic
    fun putValue(obj: JSONObject, key: String, value: Int) {
        obj.put(key, value)
    }

    @JvmStatic
    fun putValue(obj: JSONObject, key: String, value: Boolean) {
        obj.put(key, value)
    }

    /**
     * An entry fits a camera unless its "requirements" name a camera field whose value is not in the
     * listed array, e.g. {"requirements": {"type": ["A", "B"]}} needs the camera's "type" to be A or
     * B. Requirements that are not arrays are ignored; no requirements means every camera fits.
     */
    @JvmStatic
    fun matchesCamera(entry: JSONObject, camera: CameraItem): Boolean {
        val requirements = entry.optJSONObject("requirements") ?: return true
        val keys = requirements.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val allowed = requirements.optJSONArray(key) ?: continue
            val value = camera.data?.getString3(key)
            if ((0 until allowed.length()).none { allowed.opt(it)?.toString() == value }) {
                return false
            }
        }
        return true
    }

    /** Logs a value read from the analytics data that is neither a JSON type nor null. */
    @JvmStatic
    fun checkValue(value: Any?) {
        if (value != null && value !is String && value !is Number && value !is Boolean
                && value !is JSONObject && value !is JSONArray) {
            Log.w(TAG, "unexpected value type: " + value.javaClass.name)
        }
    }
}
