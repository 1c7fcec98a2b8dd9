package app.util

import app.camera.config.CameraSessionController as Model
import java.util.Properties

/**
 * Log util class, to load and indicate if the kind of log type is active or not
 * 
 */
object LogConfig {

    /** The same object under the name the Java callers use. */
    @JvmField
    val instance: LogConfig = this

    val enabledLogTypes: Array<LogType>

    init {
        // load the config file and get the list of the types which are able to
        // apply write log
        val enabledList = arrayListOf<LogType>()
        val p = Properties()
        // This runs on first use of LogConfig, so Model must already hold a context; a missing
        // config.properties throws here.
        val context = Model.instance.context
        p.load(context.assets.open("config.properties"))

        LogType.values().mapNotNull {
            // The key is CCLOG_ plus the label, e.g. CCLOG_GROUP. A missing key or any value other
            // than "true" (case ignored) leaves that type disabled.
            val status = p.getProperty("CCLOG_${it.label()}")
            if (status != null && status.toBoolean()) it else null
        }
                .forEach { enabledList.add(it) }

        enabledLogTypes = enabledList.toTypedArray()
    }

    enum class LogType {
        CC_LOG_TYPE_NONE {
            override fun label() = "NONE" },

        CC_LOG_TYPE_UPGRADE_CENTER {
            override fun label() = "UPGRADE_CENTER" },

        CC_LOG_TYPE_ADD_CAMERA {
            override fun label() = "ADD_CAMERA" },

        CCLOG_TYPE_GROUP {
            override fun label() = "GROUP" };

        abstract fun label(): String
    }

    fun log(logType: LogType, format: String) {
        write(logType, format, null)
    }

    fun log(logType: LogType, format: String, vararg args: Any?) {
        write(logType, format, *args)
    }

    fun logMessage(format: String) {
        write(LogType.CC_LOG_TYPE_NONE, format, null)
    }

    fun write(logType: LogType, fmt: String, vararg args: Any?) {
        // No output is written.
    }
}
