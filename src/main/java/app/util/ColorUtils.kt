package app.util

import android.graphics.Color
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** Colour shades for borders and fills, and the helpers of the camera SDK uploads. */
object ColorUtils {

    /** The colour with each of red, green and blue reduced by that fraction; alpha is kept. */
    @JvmStatic fun darkenColor(color: Int, amount: Float): Int {
        val keep = 1f - amount
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep))
    }

    /** The colour with each of red, green and blue moved that fraction of the way to white. */
    @JvmStatic fun lightenColor(color: Int, amount: Float): Int {
        fun lighten(channel: Int) = channel + Math.round((255 - channel) * amount)
        return Color.argb(Color.alpha(color), lighten(Color.red(color)), lighten(Color.green(color)), lighten(Color.blue(color)))
    }

    @JvmStatic fun darken(color: Int, amount: Float): Int = darkenColor(color, amount)

    /** A border's shade of the colour. */
    @JvmStatic fun adjustColor(color: Int, amount: Float): Int = darkenColor(color, amount)

    /** A line's or a title's shade of the colour, matching adjustColor's borders. */
    @JvmStatic fun strokeColor(color: Int, amount: Float): Int = darkenColor(color, amount)

    /** A translucent fill of the colour: its alpha scaled by the fraction. */
    @JvmStatic fun fillColor(color: Int, alpha: Float): Int = AppUtils.withAlpha(color, alpha)

    /**
     * An HTTP client for an upload to a camera: the timeout for connecting, reading and writing,
     * and the camera's user name and password sent as Basic authorization when it asks for them.
     */
    @JvmStatic fun createClient(username: String?, password: String?, timeoutSeconds: Long): OkHttpClient {
        val builder = OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        if (username != null) {
            builder.authenticator(object : Authenticator {
                override fun authenticate(route: Route?, response: Response): Request? {
                    // Asked again after sending them: the credentials are wrong, so give up.
                    if (response.request.header("Authorization") != null) {
                        return null
                    }
                    return response.request.newBuilder()
                            .header("Authorization", Credentials.basic(username, password ?: ""))
                            .build()
                }
            })
        }
        return builder.build()
    }

    /**
     * Reads a streamed reply line by line, handing each non-empty line to the callback as it
     * arrives. False when the reply has no body to read.
     */
    @JvmStatic fun handleResponse(response: Response, callback: DataReceivedCallback): Boolean {
        val body = response.body ?: return false
        body.charStream().buffered().useLines { lines ->
            lines.filter { it.isNotEmpty() }.forEach { callback.onDataReceived(listOf(it)) }
        }
        return true
    }

    /**
     * A field of a camera's reply: a member of a JSON object, or else the value of a "key=value"
     * or "key: value" line; null when the reply has no such field.
     */
    @JvmStatic fun extractField(text: String?, key: String): String? {
        if (text == null) {
            return null
        }
        try {
            val json = JSONObject(text)
            return if (json.has(key)) json.get(key).toString() else null
        } catch (e: JSONException) {
            // Not JSON: look for the key on a line of its own.
        }
        val line = Regex("^\\s*\"?" + Regex.escape(key) + "\"?\\s*[=:]\\s*\"?(.*?)\"?\\s*,?\\s*$")
        for (candidate in text.lines()) {
            val match = line.find(candidate)
            if (match != null) {
                return match.groupValues[1]
            }
        }
        return null
    }
}
