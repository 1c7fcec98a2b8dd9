package app.util

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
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
import android.view.animation.DecelerateInterpolator
import app.camera.config.CameraSessionController
import app.log.AppLogger
import app.net.request.ApiResponse
import app.net.request.ResultCode
import app.view.ids.BoolRes
import app.view.ids.ColorRes
import app.view.ids.IntegerResources
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.Iconify
import java.io.BufferedReader
import java.io.InputStream
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection

object AppUtils {
    private val LESS = 1
    private val GREATER = -1

    interface Task {
        fun run()
    }

    private class RunOnMainTask(internal val task: Task) : Runnable {

        override fun run() {
            task.run()
        }
    }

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

    interface AnimationCallback {
        fun onAnimationFinished()
    }

    private class CallbackAnimatorListener internal constructor(private val callback: AnimationCallback) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            callback.onAnimationFinished()
        }

        override fun onAnimationCancel(animation: Animator) {
            callback.onAnimationFinished()
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    private val typefaceCache = HashMap<String, Typeface>()
    private val interpolator = DecelerateInterpolator(2.5f)

    fun createIconDrawable(context: Context, faId: String, colorResId: Int): Drawable? {
        val faIcon = Iconify.findIconForKey(faId)
        return faIcon?.let { IconDrawable(context, it).colorRes(colorResId).actionBarSize() }
    }

    fun tintDrawable(context: Context, drawable: Drawable?, colorResId: Int): Drawable? {
        var newDrawable: Drawable? = null
        if (drawable != null && drawable.constantState != null) {
            newDrawable = drawable.constantState!!.newDrawable()

            newDrawable.mutate().setColorFilter(g.g.f.a.c(context, colorResId), PorterDuff.Mode.SRC_ATOP)
        }
        return newDrawable
    }

    fun millisToSeconds(millis: Long): Long {
        return (millis - millis % 1000) / 1000
    }

    fun dpToPixels(dp: Float, context: Context): Float {
        val resources = context.resources
        return dp * (resources.displayMetrics.densityDpi.toFloat() / 160f)
    }

    fun compareStrings(str1: String, str2: String): Int {
        if (str1.length > str2.length) {
            return GREATER
        }
        if (str1.length < str2.length) {
            return LESS
        }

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

    fun mapEncryptionName(encryptName: String): String {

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

    fun indexOfEncryption(encryptionSupport: String, encryption: String): Int {
        val encryptName = getEncryptionTypes(encryptionSupport)
        val mappedName = mapEncryptionName(encryption)
        for (i in encryptName.indices) {
            if (encryptName[i] == mappedName) {
                return i
            }
        }
        return encryptName.size - 1
    }

    fun findRegexGroup(url: String, pattern: String): String? {
        val pcompiler = Pattern.compile(pattern)
        val matcher = pcompiler.matcher(url)
        return if (matcher.find()) matcher.group(0) else null
    }

    fun getEncryptionTypes(encryptionSupport: String?): Array<String> {
        var encryptName = arrayOf("WEP-OPEN", "WEP-SHARED", "WPA-PSK-TKIP", "WPA-PSK-AES", "WPA2-PSK-TKIP", "WPA2-PSK-AES", "WPA2-TKIP", "NONE")
        if (encryptionSupport != null && encryptionSupport.contains("FOSCAM")) {
            encryptName = arrayOf("WEP", "WPA", "WPA2", "WPAWPA2", "NONE")
        } else if (encryptionSupport != null && encryptionSupport.contains("UNIDEN")) {
            encryptName = arrayOf("WPAWPA2", "WEP", "NONE")
        }
        return encryptName
    }

    fun setMenuItemIcon(context: Context, res: Resources, menu: Menu, menuItemId: Int, iconIdFont: Int, iconIdImage: Int): MenuItem? {
        return applyMenuItemIcon(context, res, menu, menuItemId, iconIdFont, iconIdImage)
    }

    fun applyMenuItemIcon(context: Context, res: Resources, menu: Menu, menuItemId: Int, iconIdFont: Int, iconIdImage: Int, enableTint: Boolean = res.getBoolean(BoolRes.NAVIGATION_MENU_TINT_IMAGES)): MenuItem? {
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

            if (imageName.isNotEmpty()) {
                var icon: Drawable? = null

                val iconResName = res.getString(iconIdImage)
                val id = AppUtils.getDrawableId(context, res, iconResName)
                if (id != 0) {
                    icon = g.g.f.a.e(context, id)
                }
                if (enableTint && icon != null) {
                    val iconTinted = AppUtils.tintDrawable(context, icon, ColorRes.navigation_bar_icon_tint_color_normal)
                    menuItem.setIcon(iconTinted)
                } else {
                    menuItem.setIcon(icon)
                }
            } else {
                if (faIconName.isNotEmpty()) {
                    val icon = AppUtils.createIconDrawable(context, faIconName, ColorRes.navigation_bar_icon_tint_color_normal)

                    if (icon != null) {
                        menuItem.setIcon(icon)
                    }
                }
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return menuItem
    }

    fun addMenuItem(context: Context, res: Resources, menu: Menu, groupId: Int, itemId: Int, order: Int, title: Int
                    , menuItemIconFont: Int, menuItemIconImage: Int): MenuItem {
        val mi = menu.add(groupId, itemId, order, title)
        applyMenuItemIcon(context, res, menu, itemId, menuItemIconFont, menuItemIconImage)
        return mi
    }

    fun addSubMenu(context: Context, res: Resources, menu: Menu, groupId: Int, itemId: Int, order: Int, titleRes: Int, menuItemIconFont: Int, menuItemIconImage: Int): SubMenu {
        val subMenu = menu.addSubMenu(groupId, itemId, order, titleRes)

        applyMenuItemIcon(context, res, menu, itemId, menuItemIconFont, menuItemIconImage)

        return subMenu
    }

    fun getDrawableId(context: Context, res: Resources, drawableResName: String?): Int {
        return if (drawableResName != null && drawableResName.isNotEmpty()) {
            res.getIdentifier(drawableResName, "drawable", context.packageName)
        } else 0
    }

    fun loadTypeface(context: Context, fontResName: String): Typeface? {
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

    fun isTrueValue(str: String?): Boolean {
        var s = str
        if (s != null) {
            s = s.toLowerCase(Locale.getDefault())
        }
        return "1" == s || "true" == s || "enabled" == s
    }

    fun readStreamToString(inputStream: InputStream): String? {
        try {
            return o.a.a.b.c.a(inputStream, Charset.defaultCharset())
        } catch (e: Exception) {
        }

        return null
    }

    fun createViewIntent(uri: Uri): Intent {
        val viewIntent = Intent(Intent.ACTION_VIEW, uri)
        // Opens the content as a separate document that is not kept in the history.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        return viewIntent
    }

    fun parseXmlProperties(json: String): String? {
        try {
            val br = BufferedReader(StringReader(json))

            val content = StringBuilder()

            do {
                var line: String? = br.readLine()
                if (line != null) {
                    if (content.isNotEmpty()) {
                        content.append(",")
                    }
                    val props = line.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    content.append("\"" + props[0] + "\":\"" + props[1] + "\"")
                }
            } while (line != null)

            return "{$content}"
        } catch (e: Exception) {
            AppLogger.logDebug("DEBUG_LOG", e.message)
        }

        return null
    }

    fun parseJsonOrArray(json: String): Any? {
        var responseParsed: Any? = null
        try {
            responseParsed = o.b.c(json)
            return responseParsed
        } catch (e: o.b.b_2) {
            try {
                responseParsed = o.b.a(json)
                return responseParsed
            } catch (e2: o.b.b_2) {
            }

        }

        return null
    }

    fun readJsonObject(inputStream: InputStream): o.b.c? {
        val json = readStreamToString(inputStream)
        return if (json != null) parseResponseBody(json) else null
    }


    fun parseRetentionMillis(videoRetention: String): Long {
        var retention = 14400000L
        val daysRetentionDefinition = Pattern.compile("RETENTION_[0-9]?[0-9]?[0-9]DAY")
        val hoursRetentionDefinition = Pattern.compile("RETENTION_[0-9]?[0-9]HOUR")
        val daysRetention = daysRetentionDefinition.matcher(videoRetention)
        val hoursRetention = hoursRetentionDefinition.matcher(videoRetention)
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
        return retention * 1000
    }



    fun parseResponseBody(json: String): o.b.c? {
        var responseParsed: o.b.c? = null
        try {
            if (json.contains("xml")) {//XML
                responseParsed = o.b.f_2.c(json)
            } else if (json.contains("\r\n")) {//Properties
                responseParsed = o.b.c(parseXmlProperties(json))
            } else {
                responseParsed = o.b.c(json)
            }
        } catch (e: Exception) {
            AppLogger.logDebug("DEBUG_LOG", e.message)
        }

        return responseParsed
    }

    fun isVersionSupported(appVersion: String?): Boolean {
        val stringVersion: String? = appVersion
        if (stringVersion == null || stringVersion.length < 1) {
            return false
        }
        if (CameraSessionController.instance == null) {
            return false
        }
        val supportedVersion = "3.7.1.3"
        val liVersion = stringVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val liSupported = supportedVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in liVersion.indices) {
            // Missing parts count as 0.
            val lastV = if (i < liVersion.size) Integer.parseInt(liVersion[i]) else 0
            val lastS = if (i < liSupported.size) Integer.parseInt(liSupported[i]) else 0
            Log.e("appVersion1=>", "$lastV=>$lastS=>3070103")
            if (lastV > lastS) {
                return false
            } else if (lastS > lastV) {
                return true
            }
        }
        return true
    }


    fun getWifiSsid(context: Context): String? {

        var ssid: String? = null
        val connManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo

        if (networkInfo != null && networkInfo.isConnected) {
            if (isWifiConnected(context)) {
                val wifiManager = context.applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                if (wifiInfo != null) {
                    //This value should be wrapped in double quotes, so we need to unwrap it.
                    val pat = Pattern.compile("\"")
                    val wifiSsid = wifiInfo.ssid
                    if (wifiSsid.isNotEmpty()) {
                        ssid = pat.matcher(wifiSsid).replaceAll("")
                        return ssid
                    }
                }
            }
        }
        return ssid
    }

    fun isWifiConnected(context: Context): Boolean {
        val connManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (connManager != null) {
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

    fun animateAlpha(view: View, duration: Long, alpha: Float, callback: AnimationCallback?) {
        if (duration <= 0) {
            view.alpha = alpha
        } else {
            val animationListener = createAnimatorListener(callback)
            view.animate().alpha(alpha).setDuration(duration).setListener(animationListener)
        }
    }

    fun animateTranslation(view: View, duration: Long, point: Point, callback: AnimationCallback?) {
        if (duration <= 0) {
            view.translationX = point.x.toFloat()
            view.translationY = point.y.toFloat()
        } else {
            val animationListener = createAnimatorListener(callback)
            view.animate().translationX(point.x.toFloat()).translationY(point.y.toFloat()).setInterpolator(interpolator).setDuration(duration).setListener(animationListener)
        }
    }

    fun putValue(mapJsonResponse: Any?, isJson: Boolean, key: String, value: String?) {
        if (isJson) {
            val mapReponse = mapJsonResponse as HashMap<String, String?>
            mapReponse[key] = value

        } else if (!isJson) {
            val jsonObject = mapJsonResponse as o.b.c
            jsonObject.p(key, value)
        }
    }

    private fun createAnimatorListener(callback: AnimationCallback?): Animator.AnimatorListener? {
        return if (callback == null) {
            null
        } else CallbackAnimatorListener(callback)
    }

    fun runOnUiThread(task: Task) {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(RunOnMainTask(task))
        }
    }

    fun postTask(task: Task, delayMs: Int) {
        if (delayMs <= 0) {
            Handler(Looper.getMainLooper()).post(PostedTask(0, task))
        } else {
            Handler(Looper.getMainLooper()).postDelayed(PostedTask(1, task), delayMs.toLong())
        }
    }

    fun parseJsonArray(json: String): o.b.a? {
        var array: o.b.a? = null

        try {
            array = o.b.a(json)
        } catch (ex: Exception) {
            AppLogger.logDebug("DEBUG_LOG", ex.message)
        }

        return array
    }

    fun withAlpha(color: Int, alpha: Float): Int {
        return Color.argb(
                Math.round(Color.alpha(color) * alpha), Color.red(color),
                Color.green(color), Color.blue(color))
    }

    fun fetchUrlStream(context: Context, url: String, response: ApiResponse, cHolder: ConnectionHolder): InputStream? {
        var responseInputStream: InputStream? = null
        try {
            val url2 = URL(url)
            if (url2.protocol.equals("http", ignoreCase = true) && !context.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                response.setResponseCode(ResultCode.INSECURE_CONNECTION)
            }
            if (!context.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) || !url2.protocol.equals("https", ignoreCase = true)) {
                cHolder.connection = url2.openConnection() as HttpURLConnection
            } else {
                val hostnameVerifier = TrustAllHostnames
                val sSLContext = url2.openConnection() as HttpsURLConnection
                cHolder.connection = sSLContext
                sSLContext.hostnameVerifier = hostnameVerifier
            }
            if (cHolder.connection != null) {
                val conn = cHolder.connection
                conn!!.readTimeout = context.resources.getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT)
                conn.connectTimeout = 15000
                conn.requestMethod = "GET"
                conn.connect()
                val responseCode = conn.responseCode
                if (responseCode != 200) {
                    if (responseCode != 426) {
                        when (responseCode) {
                            401 -> response.setResponseCode(ResultCode.AUTH_FAILURE)
                            else -> response.setResponseCode(ResultCode.REFRESH_FAILURE)
                        }
                    } else {
                        response.setResponseCode(ResultCode.UPGRADE_REQUIRED)
                    }
                }
                responseInputStream = conn.inputStream

            }
        } catch (ex: Exception) {
            responseInputStream = null
        }

        return responseInputStream
    }
}
