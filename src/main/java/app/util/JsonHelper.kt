package app.util

import org.json.JSONTokener

/** Parses JSON text held inside another JSON value (e.g. the fisheye capability string). */
class JsonHelper {

    /** The JSON value the text holds: a JSONObject, a JSONArray, a String, a number or a Boolean. */
    fun parse(text: String): Any? = JSONTokener(text).nextValue()

    companion object {
        @JvmField
        val instance = JsonHelper()
    }
}
