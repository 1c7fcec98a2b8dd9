/*
 * Collects helpers used across the app in one singleton object. They cover menu and drawable
 * icons, Wi-Fi encryption names, network-state checks, response bodies parsed as JSON, XML or
 * key=value lines, and an HTTP GET that reports failures through an ApiResponse. They also cover
 * view animations with end callbacks, main-thread posting, logging aliases, the stored access
 * token and device id, JSON getters and string-resource lookups for camera fields. The main call
 * chains are readJsonObject to readStreamToString and parseResponseBody, indexOfEncryption to
 * getEncryptionTypes and mapEncryptionName, and the menu builders to applyMenuItemIcon. Many
 * public names are aliases that forward to one implementation. Shared state is limited to the
 * typeface cache, one interpolator and the preferences file that holds the token and device id.
 */
package app.util

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.camera.config.CameraSessionController
import app.log.AppLogger
import app.net.request.ApiResponse
import app.net.request.ResultCode
import app.view.ids.BoolRes
import app.view.ids.ColorRes
import app.view.ids.IntegerResources
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.Iconify
import java.io.BufferedReader
import java.io.InputStream
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject

object AppUtils {
    /**
     * Results of compareStrings: LESS is 1 and GREATER is -1, so the signs are the reverse of
     * Comparable's convention, and callers must test against these constants rather than against
     * the sign.
     */
    const val LESS = 1
    const val GREATER = -1

    /**
     * Unit of work handed to runOnUiThread and postTask; it is run on the main looper's thread.
     */
    interface Task {
        fun run()
    }

    /**
     * Adapts a Task to Runnable so it can be posted to a main-thread Handler by runOnUiThread.
     */
    private class RunOnMainTask(internal val task: Task) : Runnable {

        override fun run() {
            task.run()
        }
    }

    /**
     * Runnable posted by postTask; type 0 marks an immediate post and 1 a delayed one, but every
     * branch, including unknown types, just runs the task when it is non-null.
     */
    private class PostedTask internal constructor(internal val taskType: Int, internal val task: Task?) : Runnable {
        override fun run() {

            when (taskType) {
                0 -> if (task != null) {
                    task.run()
                    return
                } else {
                    return
                }
                1 -> {
                    if (task != null) {
                        task.run()
                        return
                    } else {
                        return
                    }
                }
            }
            if (task != null) {
                task.run()
            } else {
                return
            }
        }
    }

    /**
     * Called once when an animation started by animateAlpha or animateTranslation finishes or is
     * cancelled.
     */
    interface AnimationCallback {
        fun onAnimationEnd()
    }

    /**
     * Makes sure the callback fires once per run, because an Animator reports a cancel through
     * onAnimationCancel and then through onAnimationEnd.
     */
    private class CallbackAnimatorListener internal constructor(private val callback: AnimationCallback) : Animator.AnimatorListener {

        /**
         * Set by a cancel so that the onAnimationEnd that follows it does not call the callback a
         * second time; cleared on each start so a reused listener fires again.
         */
        private var done = false

        override fun onAnimationStart(animation: Animator) {
            done = false
        }

        /**
         * A normal finish calls the callback here; after a cancel, done is true and this call is
         * skipped.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (!done) {
                callback.onAnimationEnd()
            }
        }

        /**
         * Calls the callback right away on a cancel and marks it handled.
         */
        override fun onAnimationCancel(animation: Animator) {
            done = true
            callback.onAnimationEnd()
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Typefaces created by loadTypeface, keyed by asset path, so each font file is read from
     * assets once per process.
     */
    private val typefaceCache = HashMap<String, Typeface>()
    /**
     * One decelerate curve shared by every translation animation; a factor of 2.5 slows the end
     * more sharply than the default.
     */
    private val interpolator = DecelerateInterpolator(2.5f)

    /**
     * Returns null when no registered icon font has an icon for faId; otherwise builds an
     * action-bar-sized icon coloured with the given colour resource.
     */
    @JvmStatic fun createIconDrawable(context: Context, faId: String, colorResId: Int): Drawable? {
        val faIcon = Iconify.findIconForKey(faId)
        return faIcon?.let { IconDrawable(context, it).colorRes(colorResId).actionBarSize() }
    }

    /**
     * Returns null when the drawable is null or has no constant state; otherwise returns a tinted
     * copy.
     */
    @JvmStatic fun tintDrawable(context: Context, drawable: Drawable?, colorResId: Int): Drawable? {
        var newDrawable: Drawable? = null
        if (drawable != null && drawable.constantState != null) {
            // A fresh drawable from the constant state, then mutate(), keeps the colour filter off
            // the original and off other drawables that share its state.
            newDrawable = drawable.constantState!!.newDrawable()

            newDrawable.mutate().setColorFilter(androidx.core.content.ContextCompat.c(context, colorResId), PorterDuff.Mode.SRC_ATOP)
        }
        return newDrawable
    }

    /**
     * Drops the sub-second remainder before dividing, e.g. 2999 ms gives (2999 - 999) / 1000 = 2
     * s.
     */
    @JvmStatic fun millisToSeconds(millis: Long): Long {
        return (millis - millis % 1000) / 1000
    }

    /**
     * Scales by densityDpi / 160, e.g. 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
     */
    @JvmStatic fun dpToPixels(dp: Float, context: Context): Float {
        val resources = context.resources
        return dp * (resources.displayMetrics.densityDpi.toFloat() / 160f)
    }

    /**
     * Orders by length first and only then char by char, e.g. "abc" vs "ab" gives GREATER because
     * it is longer, and "ab" vs "ac" gives LESS; equal strings give 0.
     */
    @JvmStatic fun compareStrings(str1: String, str2: String): Int {
        if (str1.length > str2.length) {
            return GREATER
        }
        if (str1.length < str2.length) {
            return LESS
        }

        // Both strings have the same length here, so indexing str2 by str1's indices stays in
        // range.
        for (i in 0 until str1.length) {
            if (str1[i] < str2[i]) {
                return LESS
            }
            if (str1[i] > str2[i]) {
                return GREATER
            }
        }

        return 0
    }

    /**
     * Turns an encryption name into the display form used in the getEncryptionTypes lists;
     * matching is exact and case-sensitive, and OFF, OPEN, NONE and any unknown name all give
     * "NONE".
     */
    @JvmStatic fun mapEncryptionName(encryptName: String): String {

        if (encryptName == "WPAWPA2") {
            return "WPAWPA2"

        } else if (encryptName == "WPA2_TKIP") {
            return "WPA2-TKIP"

        } else if (encryptName == "WEP_SHARED") {
            return "WEP-SHARED"

        } else if (encryptName == "WPA2_PSK_AES") {
            return "WPA2-PSK-AES"

        } else if (encryptName == "WPA2_PSK_AES_TKIP") {
            return "WPA2-PSK-TKIP"

        } else if (encryptName == "OFF") {
            return "NONE"

        } else if (encryptName == "WEP") {
            return "WEP"

        } else if (encryptName == "WPA") {
            return "WPA"

        } else if (encryptName == "NONE") {
            return "NONE"

        } else if (encryptName == "OPEN") {
            return "NONE"

        } else if (encryptName == "WPA2") {
            return "WPA2"

        } else if (encryptName == "WEP_OPEN") {
            return "WEP-OPEN"

        } else if (encryptName == "WPA2_PSK_TKIP") {
            return "WPA2-PSK-TKIP"

        } else if (encryptName == "WPA_PSK_AES") {
            return "WPA-PSK-AES"

        } else if (encryptName == "WPA_PSK_TKIP") {
            return "WPA-PSK-TKIP"
        }
        return "NONE"
    }

    /**
     * Finds where the mapped encryption sits in the list supported by the device, e.g. support
     * containing the first marker with "OPEN" maps to "NONE" at index 4.
     */
    @JvmStatic fun indexOfEncryption(encryptionSupport: String, encryption: String): Int {
        val encryptName = getEncryptionTypes(encryptionSupport)
        val mappedName = mapEncryptionName(encryption)
        for (i in encryptName.indices) {
            if (encryptName[i] == mappedName) {
                return i
            }
        }
        // Not found falls back to the last index, which is "NONE" in each list getEncryptionTypes
        // returns, e.g. "WPA2" is absent from the default list and gives 7.
        return encryptName.size - 1
    }

    /**
     * Returns the whole first match (group 0), not a capture group, or null; the pattern is
     * compiled on every call and a malformed one throws PatternSyntaxException.
     */
    @JvmStatic fun findRegexGroup(url: String, pattern: String): String? {
        val pcompiler = Pattern.compile(pattern)
        val matcher = pcompiler.matcher(url)
        return if (matcher.find()) matcher.group(0) else null
    }

    /**
     * Chooses the list of encryption names a device supports from marker substrings in
     * encryptionSupport; a null or unmatched string gives the eight-entry default list, and each
     * list ends with "NONE".
     */
    @JvmStatic fun getEncryptionTypes(encryptionSupport: String?): Array<String> {
        var encryptName = arrayOf("WEP-OPEN", "WEP-SHARED", "WPA-PSK-TKIP", "WPA-PSK-AES", "WPA2-PSK-TKIP", "WPA2-PSK-AES", "WPA2-TKIP", "NONE")
        // The first marker is checked before the second, so a string containing both gets the
        // five-entry list.
        if (encryptionSupport != null && encryptionSupport.contains("FOSCAM")) {
            encryptName = arrayOf("WEP", "WPA", "WPA2", "WPAWPA2", "NONE")
        } else if (encryptionSupport != null && encryptionSupport.contains("UNIDEN")) {
            encryptName = arrayOf("WPAWPA2", "WEP", "NONE")
        }
        return encryptName
    }

    /**
     * Same as applyMenuItemIcon with tinting taken from the boolean resource.
     */
    @JvmStatic fun setMenuItemIcon(context: Context, res: Resources, menu: Menu, menuItemId: Int, iconIdFont: Int, iconIdImage: Int): MenuItem? {
        return applyMenuItemIcon(context, res, menu, menuItemId, iconIdFont, iconIdImage)
    }

    /**
     * Sets the icon of the menu item with menuItemId, preferring a drawable named by the
     * iconIdImage string over a font icon named by the iconIdFont string; a resource id of 0 or
     * less means that source is unused. Returns null when the menu has no such item.
     */
    @JvmStatic fun applyMenuItemIcon(context: Context, res: Resources, menu: Menu, menuItemId: Int, iconIdFont: Int, iconIdImage: Int, enableTint: Boolean = res.getBoolean(BoolRes.NAVIGATION_MENU_TINT_IMAGES)): MenuItem? {
        val menuItem = menu.findItem(menuItemId)

        if (menuItem != null) {
            var faIconName = ""
            var imageName = ""
            if (iconIdFont > 0) {
                faIconName = res.getString(iconIdFont)
            }

            if (iconIdImage > 0) {
                imageName = res.getString(iconIdImage)
            }

            // An image name always wins, even when its drawable cannot be found; then the icon is
            // set to null and the font icon is not tried.
            if (imageName.isNotEmpty()) {
                var icon: Drawable? = null

                val iconResName = res.getString(iconIdImage)
                val id = AppUtils.getDrawableId(context, res, iconResName)
                if (id != 0) {
                    icon = androidx.core.content.ContextCompat.e(context, id)
                }
                // Tinting is skipped when it is disabled or no drawable was found, and the
                // untinted (possibly null) icon is set.
                if (enableTint && icon != null) {
                    val iconTinted = AppUtils.tintDrawable(context, icon, ColorRes.navigation_bar_icon_tint_color_normal)
                    menuItem.setIcon(iconTinted)
                } else {
                    menuItem.setIcon(icon)
                }
            } else {
                // The font icon is used only when no image name was given, and the item keeps its
                // old icon when the font has no such key.
                if (faIconName.isNotEmpty()) {
                    val icon = AppUtils.createIconDrawable(context, faIconName, ColorRes.navigation_bar_icon_tint_color_normal)

                    if (icon != null) {
                        menuItem.setIcon(icon)
                    }
                }
            }
            // Every item found is forced into the action bar, whichever icon it got.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return menuItem
    }

    /**
     * Adds the item, then styles it by looking it up again through its id, so itemId must find
     * this item in the menu.
     */
    @JvmStatic fun addMenuItem(context: Context, res: Resources, menu: Menu, groupId: Int, itemId: Int, order: Int, title: Int
                    , menuItemIconFont: Int, menuItemIconImage: Int): MenuItem {
        val mi = menu.add(groupId, itemId, order, title)
        applyMenuItemIcon(context, res, menu, itemId, menuItemIconFont, menuItemIconImage)
        return mi
    }

    /**
     * A submenu is represented by an item with itemId in the parent menu, so the icon is applied
     * to that item.
     */
    @JvmStatic fun addSubMenu(context: Context, res: Resources, menu: Menu, groupId: Int, itemId: Int, order: Int, titleRes: Int, menuItemIconFont: Int, menuItemIconImage: Int): SubMenu {
        val subMenu = menu.addSubMenu(groupId, itemId, order, titleRes)

        applyMenuItemIcon(context, res, menu, itemId, menuItemIconFont, menuItemIconImage)

        return subMenu
    }

    /**
     * Returns 0 for a null or empty name or for a name with no drawable resource in this package.
     */
    @JvmStatic fun getDrawableId(context: Context, res: Resources, drawableResName: String?): Int {
        return if (drawableResName != null && drawableResName.isNotEmpty()) {
            res.getIdentifier(drawableResName, "drawable", context.packageName)
        } else 0
    }

    /**
     * Returns the cached typeface, or loads the asset and caches it; a failed load is logged and
     * returns null, and nothing is cached, so the next call tries again.
     */
    @JvmStatic fun loadTypeface(context: Context, fontResName: String): Typeface? {
        var font: Typeface? = null
        try {
            if (typefaceCache.containsKey(fontResName)) {
                return typefaceCache[fontResName]
            }
            font = Typeface.createFromAsset(context.assets, fontResName)
            if (font != null) {
                typefaceCache[fontResName] = font
            }
        } catch (e: Exception) {
            if (e.message != null)
                AppLogger.logError(context, "CCUtils", e.message)
        }

        return font
    }

    /**
     * Case-insensitive test for "1", "true" or "enabled"; null and any other text give false.
     */
    @JvmStatic fun isTrueValue(str: String?): Boolean {
        var s = str
        if (s != null) {
            s = s.lowercase(Locale.getDefault())
        }
        return "1" == s || "true" == s || "enabled" == s
    }

    /**
     * Reads the whole stream with the platform default charset; any failure is logged and gives
     * null. The stream is not closed here.
     */
    @JvmStatic fun readStreamToString(inputStream: InputStream): String? {
        try {
            return org.apache.commons.io.IOUtils.toString(inputStream, Charset.defaultCharset())
        } catch (e: Exception) {
            logException(TAG, e.message, e)
        }

        return null
    }

    @JvmStatic fun createViewIntent(uri: Uri): Intent {
        val viewIntent = Intent(Intent.ACTION_VIEW, uri)
        // Opens the content as a separate document that is not kept in the history.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        return viewIntent
    }

    /**
     * Turns key=value lines into JSON object text, e.g. "a=1\r\nb=2" gives {"a":"1","b":"2"}; any
     * failure is logged and gives null.
     */
    @JvmStatic fun parseXmlProperties(json: String): String? {
        try {
            val br = BufferedReader(StringReader(json))

            val content = StringBuilder()

            do {
                var line: String? = br.readLine()
                if (line != null) {
                    if (content.isNotEmpty()) {
                        content.append(",")
                    }
                    // Trailing empty parts are dropped, so a line without "=" or with nothing
                    // after it has no props[1], throws, and makes the whole call return null; with
                    // "a=b=c", only "a" and "b" are used.
                    val props = line.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    content.append("\"" + props[0] + "\":\"" + props[1] + "\"")
                }
            } while (line != null)

            // With no lines at all the result is "{}".
            return "{$content}"
        } catch (e: Exception) {
            AppLogger.logDebug("DEBUG_LOG", e.message)
        }

        return null
    }

    /**
     * Tries the text as a JSON object first and then as an array; returns the first that parses,
     * or null when neither does.
     */
    @JvmStatic fun parseJsonOrArray(json: String): Any? {
        var responseParsed: Any? = null
        try {
            responseParsed = org.json.JSONObject(json)
            return responseParsed
        } catch (e: org.json.JSONException) {
            try {
                responseParsed = org.json.JSONArray(json)
                return responseParsed
            } catch (e2: org.json.JSONException) {
            }

        }

        return null
    }

    /**
     * Reads the stream to text and parses it with parseResponseBody, which handles XML, key=value
     * lines and JSON; null when reading or parsing fails.
     */
    @JvmStatic fun readJsonObject(inputStream: InputStream): org.json.JSONObject? {
        val json = readStreamToString(inputStream)
        return if (json != null) parseResponseBody(json) else null
    }


    /**
     * Reads a retention code like RETENTION_<n>DAY (1 to 3 digits) or RETENTION_<n>HOUR (1 or 2
     * digits) and returns milliseconds, e.g. "RETENTION_7DAY" gives 7 * 86400 = 604800 s, so
     * 604800000 ms.
     */
    @JvmStatic fun parseRetentionMillis(videoRetention: String): Long {
        var retention = 14400000L
        val daysRetentionDefinition = Pattern.compile("RETENTION_[0-9]?[0-9]?[0-9]DAY")
        val hoursRetentionDefinition = Pattern.compile("RETENTION_[0-9]?[0-9]HOUR")
        val daysRetention = daysRetentionDefinition.matcher(videoRetention)
        val hoursRetention = hoursRetentionDefinition.matcher(videoRetention)
        // matches() needs the whole string to fit, so extra text before or after the code falls
        // through to the default.
        if (daysRetention.matches()) {
            val sDays = videoRetention.replace("RETENTION_", "").replace("DAY", "")

            try {
                val iDays = Integer.parseInt(sDays)
                retention = (iDays * 86400).toLong()
            } catch (e: Exception) {
            }

        } else if (hoursRetention.matches()) {
            val sHours = videoRetention.replace("RETENTION_", "").replace("HOUR", "")
            try {
                val iHours = Integer.parseInt(sHours)
                retention = (iHours * 3600).toLong()
            } catch (e: Exception) {
            }

        }
        // Every path ends here, so the default value is multiplied by 1000 as well.
        return retention * 1000
    }



    /**
     * Picks a parser by content; a failed parse is logged and gives null.
     */
    @JvmStatic fun parseResponseBody(json: String): org.json.JSONObject? {
        var responseParsed: org.json.JSONObject? = null
        try {
            // The order matters: any body containing the text "xml" goes to the XML converter even
            // if it is JSON, and only then are CRLF line breaks taken as key=value properties.
            if (json.contains("xml")) {//XML
                responseParsed = org.json.XML.toJSONObject(json)
            } else if (json.contains("\r\n")) {//Properties
                responseParsed = org.json.JSONObject(parseXmlProperties(json))
            } else {
                responseParsed = org.json.JSONObject(json)
            }
        } catch (e: Exception) {
            AppLogger.logDebug("DEBUG_LOG", e.message)
        }

        return responseParsed
    }

    @JvmStatic fun isVersionSupported(appVersion: String?): Boolean {
        val stringVersion: String? = appVersion
        if (stringVersion == null || stringVersion.length < 1) {
            return false
        }
        if (CameraSessionController.instance == null) {
            return false
        }
        val supportedVersion = "3.7.1.3"
        // A part that is not a number makes parseInt throw NumberFormatException out of this
        // method.
        val liVersion = stringVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val liSupported = supportedVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The loop runs over the app's parts only, so "3.7.1.3.5" equals the supported parts
        // through index 3 and then compares 5 with 0, giving false.
        for (i in liVersion.indices) {
            // Missing parts count as 0.
            val lastV = if (i < liVersion.size) Integer.parseInt(liVersion[i]) else 0
            val lastS = if (i < liSupported.size) Integer.parseInt(liSupported[i]) else 0
            Log.e("appVersion1=>", "$lastV=>$lastS=>3070103")
            // The first part that differs decides the result.
            if (lastV > lastS) {
                return false
            } else if (lastS > lastV) {
                return true
            }
        }
        return true
    }


    /**
     * Returns the SSID without its double quotes only when the active network is connected and
     * isWifiConnected agrees; otherwise null.
     */
    @JvmStatic fun getWifiSsid(context: Context): String? {

        var ssid: String? = null
        val connManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo

        // The active network must be connected before the Wi-Fi manager is asked.
        if (networkInfo != null && networkInfo.isConnected) {
            if (isWifiConnected(context)) {
                val wifiManager = context.applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                if (wifiInfo != null) {
                    //This value should be wrapped in double quotes, so we need to unwrap it.
                    val pat = Pattern.compile("\"")
                    val wifiSsid = wifiInfo.ssid
                    // Every double quote is removed, not just the wrapping pair, and an empty SSID
                    // leaves the result null.
                    if (wifiSsid.isNotEmpty()) {
                        ssid = pat.matcher(wifiSsid).replaceAll("")
                        return ssid
                    }
                }
            }
        }
        return ssid
    }

    /**
     * True when the active network is Wi-Fi, Ethernet or a VPN; false when there is no
     * ConnectivityManager or no active network.
     */
    @JvmStatic fun isWifiConnected(context: Context): Boolean {
        val connManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connManager != null) {
            // Before API 23 there is no activeNetwork, so the older NetworkInfo type is checked
            // instead of transport capabilities.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val wifi = connManager.activeNetworkInfo
                if (wifi != null) {
                    return wifi.isConnected && (wifi.type == ConnectivityManager.TYPE_ETHERNET || wifi.type == ConnectivityManager.TYPE_VPN || wifi.type == ConnectivityManager.TYPE_WIFI)
                }
            } else {
                val an = connManager.activeNetwork
                if (an != null) {
                    val nc = connManager.getNetworkCapabilities(an)
                    return nc?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
                            || nc?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                            || nc?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
                }
            }
        }
        return false
    }

    /**
     * A duration of 0 or less sets the alpha at once and never calls the callback; callers that
     * wait for it must handle that case.
     */
    @JvmStatic fun animateAlpha(view: View, duration: Long, alpha: Float, callback: AnimationCallback?) {
        if (duration <= 0) {
            view.alpha = alpha
        } else {
            val animationListener = createAnimatorListener(callback)
            // Passing a null listener here also clears any listener left on the view's reused
            // animator, so an old callback is not fired by this run.
            view.animate().alpha(alpha).setDuration(duration).setListener(animationListener)
        }
    }

    /**
     * Same rules as animateAlpha; the point is an offset in pixels, and the shared decelerate
     * curve is used.
     */
    @JvmStatic fun animateTranslation(view: View, duration: Long, point: Point, callback: AnimationCallback?) {
        if (duration <= 0) {
            view.translationX = point.x.toFloat()
            view.translationY = point.y.toFloat()
        } else {
            val animationListener = createAnimatorListener(callback)
            view.animate().translationX(point.x.toFloat()).translationY(point.y.toFloat()).setInterpolator(interpolator).setDuration(duration).setListener(animationListener)
        }
    }

    /**
     * isJson true means the target is a HashMap of strings, false means a JSONObject; passing the
     * other type throws ClassCastException.
     */
    @JvmStatic fun putValue(mapJsonResponse: Any?, isJson: Boolean, key: String, value: String?) {
        if (isJson) {
            val mapReponse = mapJsonResponse as HashMap<String, String?>
            mapReponse[key] = value

        } else if (!isJson) {
            val jsonObject = mapJsonResponse as org.json.JSONObject
            jsonObject.put(key, value)
        }
    }

    /**
     * No callback means no listener, which lets the animate calls clear any earlier one.
     */
    private fun createAnimatorListener(callback: AnimationCallback?): Animator.AnimatorListener? {
        return if (callback == null) {
            null
        } else CallbackAnimatorListener(callback)
    }

    /**
     * Runs the task at once when already on the main thread, so it may finish before this returns;
     * from other threads it is posted and runs later.
     */
    @JvmStatic fun runOnUiThread(task: Task) {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(RunOnMainTask(task))
        }
    }

    /**
     * Always posts, even on the main thread, so the task runs after the current message; a delay
     * of 0 or less posts without delay.
     */
    @JvmStatic fun postTask(task: Task, delayMs: Int) {
        if (delayMs <= 0) {
            Handler(Looper.getMainLooper()).post(PostedTask(0, task))
        } else {
            Handler(Looper.getMainLooper()).postDelayed(PostedTask(1, task), delayMs.toLong())
        }
    }

    /**
     * Parses a JSON array, logging failures and returning null.
     */
    @JvmStatic fun parseJsonArray(json: String): org.json.JSONArray? {
        var array: org.json.JSONArray? = null

        try {
            array = org.json.JSONArray(json)
        } catch (ex: Exception) {
            AppLogger.logDebug("DEBUG_LOG", ex.message)
        }

        return array
    }

    /**
     * Scales the colour's existing alpha, e.g. alpha 255 with 0.5 gives round(127.5) = 128, and
     * keeps RGB.
     */
    @JvmStatic fun withAlpha(color: Int, alpha: Float): Int {
        return Color.argb(
                Math.round(Color.alpha(color) * alpha), Color.red(color),
                Color.green(color), Color.blue(color))
    }

    /**
     * Opens a GET on the URL and returns its body stream, or null. Failures are written into
     * response as result codes, not thrown. The connection is kept in cHolder so the caller can
     * reach it after this returns.
     */
    @JvmStatic fun fetchUrlStream(context: Context, url: String, response: ApiResponse, cHolder: ConnectionHolder): InputStream? {
        var responseInputStream: InputStream? = null
        var failureCodeSet = false
        try {
            val url2 = URL(url)
            // Plain http is refused with INSECURE_CONNECTION unless the ALLOW_INSECURE_CONNECTION
            // flag is set.
            if (url2.protocol.equals("http", ignoreCase = true) && !context.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                response.setResponseCode(ResultCode.INSECURE_CONNECTION)
                return null
            }
            if (!context.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) || !url2.protocol.equals("https", ignoreCase = true)) {
                cHolder.connection = url2.openConnection() as HttpURLConnection
            } else {
                val hostnameVerifier = TrustAllHostnames.INSTANCE
                val sSLContext = url2.openConnection() as HttpsURLConnection
                cHolder.connection = sSLContext
                sSLContext.hostnameVerifier = hostnameVerifier
            }
            if (cHolder.connection != null) {
                val conn = cHolder.connection
                // The read timeout comes from a resource, and the connect timeout is fixed at
                // 15000 ms.
                conn!!.readTimeout = context.resources.getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT)
                conn.connectTimeout = 15000
                conn.requestMethod = "GET"
                conn.connect()
                val responseCode = conn.responseCode
                // Non-200 codes map to results: 401 gives AUTH_FAILURE, 426 gives UPGRADE_REQUIRED
                // and any other gives REFRESH_FAILURE; the flag stops the catch below from
                // overwriting the code.
                if (responseCode != 200) {
                    failureCodeSet = true
                    if (responseCode != 426) {
                        when (responseCode) {
                            401 -> response.setResponseCode(ResultCode.AUTH_FAILURE)
                            else -> response.setResponseCode(ResultCode.REFRESH_FAILURE)
                        }
                    } else {
                        response.setResponseCode(ResultCode.UPGRADE_REQUIRED)
                    }
                }
                // The body is still read after a non-200 code; for error codes HttpURLConnection
                // throws here, which lands in the catch with the code already set.
                responseInputStream = conn.inputStream

            }
        } catch (ex: Exception) {
            // Only failures before a status was known, such as a bad URL or no connection, get the
            // generic REFRESH_FAILURE.
            if (!failureCodeSet) {
                response.setResponseCode(ResultCode.REFRESH_FAILURE)
            }
            responseInputStream = null
        }

        return responseInputStream
    }

    // Logging. Lines go to android.util.Log under the caller's tag; the context is not needed.

    private const val TAG = "AppUtils"

    /**
     * A null tag falls back to "AppUtils", and a null message is written as the text "null".
     */
    @JvmStatic fun log(context: Context?, tag: String?, message: Any?) {
        Log.d(tag ?: TAG, "$message")
    }

    @JvmStatic fun log(tag: String?, message: String?) = log(null, tag, message)

    @JvmStatic fun logDebug(context: Context?, tag: String?, message: String?) = log(context, tag, message)

    @JvmStatic fun logDebug(tag: String?, message: String?) = log(null, tag, message)

    @JvmStatic fun debugLog(tag: String?, message: String?) = log(null, tag, message)

    @JvmStatic fun debug(tag: String?, message: String?) = log(null, tag, message)

    @JvmStatic fun logMessage(context: Context?, tag: String?, message: String?) = log(context, tag, message)

    @JvmStatic fun logMessage(tag: String?, message: String?) = log(null, tag, message)

    @JvmStatic fun logEvent(context: Context?, tag: String?, message: String?) = log(context, tag, message)

    @JvmStatic fun trace(context: Context?, tag: String?, message: String?) = log(context, tag, message)

    @JvmStatic fun traceCall(context: Context?, tag: String?, message: String?) = log(context, tag, message)

    @JvmStatic fun logResources(resources: Resources?, tag: String?, message: String?) = log(null, tag, message)

    /**
     * Same fallbacks as log, at info level.
     */
    @JvmStatic fun logInfo(context: Context?, tag: String?, message: String?) {
        Log.i(tag ?: TAG, "$message")
    }

    @JvmStatic fun logError(context: Context?, tag: String?, message: String?) {
        Log.e(tag ?: TAG, "$message")
    }

    @JvmStatic fun logException(context: Context?, tag: String?, message: String?) = logError(context, tag, message)

    /**
     * Logs at error level with the throwable's stack trace attached.
     */
    @JvmStatic fun logException(tag: String?, message: String?, e: Throwable?) {
        Log.e(tag ?: TAG, "$message", e)
    }

    /** Logs the message as an error when the condition does not hold; nothing is thrown. */
    @JvmStatic fun check(condition: Boolean, message: String?) {
        // Always logs under this object's tag, since no tag is passed in.
        if (!condition) {
            logError(null, TAG, message)
        }
    }

    @JvmStatic fun assertCondition(condition: Boolean, message: String?) = check(condition, message)

    @JvmStatic fun logFailure(condition: Boolean, message: String?) = check(condition, message)

    @JvmStatic fun logError(condition: Boolean, message: String?) = check(condition, message)

    // The session: the access token and this install's device id, kept in the preferences file
    // that Preferences uses by default.

    private const val PREFERENCES_FILE = "SHARED_PREFERENCES_FILE"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * Mode 0 opens the file as private to this app.
     */
    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES_FILE, 0)

    /** The stored access token, or null when none is stored (nobody is signed in). */
    @JvmStatic fun getAccessToken(context: Context?): String? =
            if (context == null) null else preferences(context).getString(KEY_ACCESS_TOKEN, null)

    /** Stores the access token; null removes it. */
    @JvmStatic fun setAccessToken(context: Context, token: String?) {
        Preferences.writeValue(KEY_ACCESS_TOKEN, token, preferences(context))
    }

    @JvmStatic fun getAuthToken(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun getToken(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun getAuthorization(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun getApiKey(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun getAppId(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun loadSessionToken(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun saveToken(context: Context, token: String?) = setAccessToken(context, token)

    @JvmStatic fun setAuthToken(context: Context, token: String?) = setAccessToken(context, token)

    /** This install's device id, sent as X-Device-Id: a random UUID made on first use and kept. */
    @JvmStatic fun getDeviceId(context: Context): String {
        // The first call makes a random UUID and stores it; later calls return the stored value
        // until app data is cleared.
        val prefs = preferences(context)
        val stored = prefs.getString(KEY_DEVICE_ID, null)
        if (stored != null) {
            return stored
        }
        val id = UUID.randomUUID().toString()
        Preferences.writeValue(KEY_DEVICE_ID, id, prefs)
        return id
    }

    @JvmStatic fun getSessionId(context: Context): String = getDeviceId(context)

    /** The key that goes with the session id: the access token. */
    @JvmStatic fun getSessionKey(context: Context?): String? = getAccessToken(context)

    @JvmStatic fun getAccountId(context: Context): String = getDeviceId(context)

    /**
     * Reads as "<manufacturer> <model>, Android <release> (SDK <level>)".
     */
    @JvmStatic fun getDeviceInfo(context: Context?): String =
            "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"

    // JSON getters: null (or 0 for getInt) when the key is missing or holds another type.

    @JvmStatic fun getJsonObject(json: JSONObject?, key: String): JSONObject? = json?.optJSONObject(key)

    /**
     * isNull is true for a missing key and for JSON null, both giving null; other values go
     * through optString, which turns a number such as 5 into "5".
     */
    @JvmStatic fun getJsonString(json: JSONObject?, key: String): String? =
            if (json == null || json.isNull(key)) null else json.optString(key)

    /**
     * Numbers are truncated to Int (3.9 gives 3); strings must be whole integers ("42" gives 42,
     * "4.2" gives null); any other type or a missing key gives null.
     */
    @JvmStatic fun getJsonInteger(json: JSONObject?, key: String): Int? {
        val value = getJsonValue(json, key)
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }

    @JvmStatic fun optInteger(json: JSONObject?, key: String): Int? = getJsonInteger(json, key)

    @JvmStatic fun getString(json: JSONObject?, key: String): String? = getJsonString(json, key)

    @JvmStatic fun getJsonArray(json: JSONObject?, key: String): JSONArray? = json?.optJSONArray(key)

    @JvmStatic fun getJsonObjectAt(array: JSONArray?, index: Int): JSONObject? = array?.optJSONObject(index)

    @JvmStatic fun getObjectAt(array: JSONArray?, index: Int): JSONObject? = getJsonObjectAt(array, index)

    @JvmStatic fun arrayItemAt(array: JSONArray?, index: Int): Any? = array?.opt(index)

    @JvmStatic fun optObject(json: JSONObject?, key: String): JSONObject? = getJsonObject(json, key)

    @JvmStatic fun optArray(json: JSONObject?, key: String): JSONArray? = getJsonArray(json, key)

    @JvmStatic fun optIntOrNull(json: JSONObject?, key: String?): Int? = if (key == null) null else getJsonInteger(json, key)

    @JvmStatic fun putValue(json: JSONObject, key: String?, value: Any?) {
        json.put(key, value)
    }

    @JvmStatic fun optString(json: JSONObject?, key: String): String? = getJsonString(json, key)

    /**
     * optInt gives 0 for a missing or non-numeric value, and a null json also gives 0, so 0 cannot
     * be told apart from absence.
     */
    @JvmStatic fun getInt(json: JSONObject?, key: String): Int = json?.optInt(key) ?: 0

    /**
     * Turns JSONObject.NULL into a Kotlin null so callers need only one null check.
     */
    @JvmStatic fun getJsonValue(json: JSONObject?, key: String): Any? {
        val value = json?.opt(key)
        return if (value == JSONObject.NULL) null else value
    }

    @JvmStatic fun putJsonValue(json: JSONObject, key: String, value: Any?) {
        json.put(key, value)
    }

    /** Throws a NullPointerException with the message when the value is null. */
    @JvmStatic fun <T> checkNotNull(value: T?, message: String?): T = value ?: throw NullPointerException(message)

    // Colours and text from resources.

    @JvmStatic fun getColor(context: Context?, colorResId: Int): Int = context!!.getColor(colorResId)

    @JvmStatic fun getThemeColor(context: Context?, colorResId: Int): Int = getColor(context, colorResId)

    @JvmStatic fun resolveColor(context: Context?, colorResId: Int): Int = getColor(context, colorResId)

    /** The string resource of that name, or else the default, or else the name itself. */
    @JvmStatic fun resolveString(context: Context?, name: String?, defaultValue: String?): String =
            lookupString(context, name) ?: defaultValue ?: name ?: ""

    /**
     * Spaces in the name become underscores before the lookup, e.g. "Frame Rate" looks up
     * "Frame_Rate"; null when the context or name is missing or no such string exists.
     */
    private fun lookupString(context: Context?, name: String?): String? {
        if (context == null || name == null || name.isEmpty()) {
            return null
        }
        val id = context.resources.getIdentifier(name.replace(' ', '_'), "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }

    /**
     * A camera field's text: the string resource prefix + name (+ "_" + identifier), as
     * CCFieldLabel looks up "Field_Label_"; without one, the identifier, or else the name.
     */
    private fun localize(context: Context?, prefix: String, name: String?, identifier: String?): String {
        // A null name gives an empty string whatever the identifier.
        if (name == null) {
            return ""
        }
        // With name "resolution" and identifier "hd", the key is "Field_Label_resolution_hd"; with
        // no identifier it is "Field_Label_resolution".
        val key = if (identifier.isNullOrEmpty()) prefix + name else prefix + name + "_" + identifier
        // When no string resource exists, the identifier is preferred over the name, e.g. "hd" in
        // the example above.
        return lookupString(context, key) ?: if (!identifier.isNullOrEmpty()) identifier else name
    }

    @JvmStatic fun localizeFieldText(context: Context?, fieldName: String?, identifier: String?): String =
            localize(context, "Field_Label_", fieldName, identifier)

    @JvmStatic fun getFieldLabel(context: Context?, fieldName: String?, title: String?): String =
            localizeFieldText(context, fieldName, title)

    @JvmStatic fun getFieldTitle(context: Context?, fieldName: String?, identifier: String?): String =
            localizeFieldText(context, fieldName, identifier)

    /** An option's text: "Field_Option_" + field + "_" + value, or else its identifier, or its value. */
    @JvmStatic fun localizeOptionLabel(context: Context?, fieldName: String?, value: String?, identifier: String?): String {
        // With no value there is no key to build, so the identifier is used, or an empty string.
        if (value == null) {
            return identifier ?: ""
        }
        // The key is "Field_Option_" + field + "_" + value, e.g. field "mode" and value "auto"
        // look up "Field_Option_mode_auto".
        return lookupString(context, "Field_Option_" + fieldName + "_" + value)
                ?: if (!identifier.isNullOrEmpty()) identifier else value
    }

    @JvmStatic fun getOptionLabel(context: Context?, fieldName: String?, value: String?, identifier: String?): String =
            localizeOptionLabel(context, fieldName, value, identifier)

    @JvmStatic fun fieldValueLabel(context: Context?, fieldName: String?, value: String?, identifier: String?): String =
            localizeOptionLabel(context, fieldName, value, identifier)

    @JvmStatic fun localizeButtonText(context: Context?, name: String?, identifier: String?): String =
            localize(context, "Field_Button_", name, identifier)

    @JvmStatic fun getButtonLabel(context: Context?, name: String?, identifier: String?): String =
            localizeButtonText(context, name, identifier)

    @JvmStatic fun localizeSectionType(context: Context?, sectionName: String?, identifier: String?): String =
            localize(context, "Section_Label_", sectionName, identifier)

    @JvmStatic fun formatTitle(context: Context?, sectionName: String?, identifier: String?): String =
            localizeSectionType(context, sectionName, identifier)

    // Views.

    /** A lazy lookup of the view with that id in an activity, a view or a view holder's item view. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <V : View?> bindView(owner: Any, id: Int): Lazy<V> = lazy(when (owner) {
        is Activity -> ActivityViewLazy(owner, id)
        is View -> ViewLazy(owner, id)
        is RecyclerView.ViewHolder -> ViewByIdLookup(owner, id)
        else -> throw IllegalArgumentException("No views to look up in $owner")
    } as () -> V)

    /**
     * Same as bindView: nothing is looked up until the Lazy's value is first read, but an owner of
     * an unsupported type throws at once.
     */
    @JvmStatic fun <V : View?> lazyView(owner: Any, id: Int): Lazy<V> = bindView(owner, id)

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    @JvmStatic fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** The view's bounds in its own coordinates. */
    @JvmStatic fun getViewRect(view: View): Rect = Rect(0, 0, view.width, view.height)

    /** Shows a camera test's result (the response's "test_result") in an alert with an OK button. */
    @JvmStatic fun showTestResult(activity: Activity?, response: Map<*, *>?, title: String?, listener: DialogInterface.OnClickListener?) {
        // Without an activity there is nothing to attach the dialog to, so nothing is shown.
        if (activity == null) {
            return
        }
        // A missing map or missing "test_result" gives an empty message; a null listener still
        // lets OK dismiss the dialog.
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(response?.get("test_result")?.toString() ?: "")
                .setPositiveButton(android.R.string.ok, listener)
                .show()
    }
}
