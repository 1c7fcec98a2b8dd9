/*
 * Holds the signed-in account's profile, role, retention setting, camera labels, notification
 * emails and server-supplied capability maps, and answers feature checks against them.
 * isCapabilityMet is the central check: it resolves a required name/value pair by trying fixed
 * names, then the capabilities map, then supportedCameras, then version rules, and it uses
 * hasUserAccess to rank roles. The label and email helpers change the nullable lists in place and
 * mostly dereference them with !!, so setCameraLabels and setNotifcationEmails must supply lists
 * first. Map setters either adopt the caller's map or copy its entries into the existing one.
 */
package com.fenvotor.android.model.user

import android.util.Log
import app.camera.config.CameraSessionController
import app.camera.config.FeatureToggle
import app.camera.config.RecordingMode
import app.camera.config.UserRole
import app.camera.settings2.CameraLabel
import app.util.AppUtils
import com.fenvotor.android.model.camera.field.CameraCapability
import java.util.TimeZone

open class User {

    /**
     * Retention in milliseconds, compared directly against the MEDIA_RETENTION_* constants and
     * AppUtils.parseRetentionMillis results; 0 until set.
     */
    var mediaRetention: Long = 0
    var systemStatus: FeatureToggle? = FeatureToggle.ENABLED
        /**
         * Default zone until updateUserValues or setTimezone replaces it; getTimezone substitutes
         * the device zone only when it is null.
         */
        @JvmField
        var timezone: String? = "Europe/London"
        var supportEmail: String? = ""
        var mediaRecycle: Boolean = false
        var storageBuffer: RecordingMode?=null
        var emailOptIn: Boolean=false
        var isShardedUser : Boolean = false
        var cameraLimit: Int = 0
            set(value) {field = value}
        @JvmField
        var emails: MutableList<String>? = null
        @JvmField
        var cameraLabels: MutableList<CameraLabel>? = null
        var subuserType: UserRole? = UserRole.UNKNOWN
        var name: String? = null
        var username: String? = null
        var email: String? = null
        var plan_key: String? = null

        @JvmField
        var supportedCameras: HashMap<String, Boolean> = HashMap()

        @JvmField
        var capabilities: HashMap<String, Any?> = HashMap()

    @JvmField
    var liveStreamDescriptors: HashMap<String, Any?> = HashMap()
    @JvmField
    var crLiveStreamDescriptors: HashMap<String, Any?> = HashMap()

        companion object {
            // Retention periods in milliseconds, written as seconds times 1000, e.g. 14400 × 1000
            // = 14,400,000.
            const val MEDIA_RETENTION_4HRS = 14400L * 1000
            const val MEDIA_RETENTION_7DAYS = 604800L * 1000
            const val MEDIA_RETENTION_30DAYS = 2592000L * 1000

        }

        /**
         * The first matching rule decides the result, so a name found in capabilities is never
         * checked against supportedCameras or the version rules; a null or empty value returns
         * false unless the regex branch applies.
         */
        fun isCapabilityMet(capability: CameraCapability): Boolean {
            val name = capability.name
            val value = capability.value
            val regex = capability.regex

            Log.e("appVersionValue=>", "${value}=>${name}")

            if (value != null && value.isNotEmpty()) {
                when (name) {
                    "platform" -> return value == "mobile"
                    "bulk_add_supported" -> return value == "1"
                    "multilist_supported" -> return value == "1"
                    "subuser_type" -> return hasUserAccess(UserRole.parse(value))
                    "media_retention" -> return mediaRetention == (AppUtils.parseRetentionMillis(value))
                    else -> {
                        // Server capability strings must match exactly: with capabilities["x"] =
                        // "2", a required value of "1" is false.
                        val `val` = capabilities[name] as String?
                        if (`val` != null) {
                            return `val` == value
                        }else{
                            // Falls back to the axis_supported requirement with the same value,
                            // re-entering the whole rule chain.
                            if(name == "axis_o3c_supported"){
                                return isCapabilityMet("axis_supported", value)
                            }

                            val supported = supportedCameras[name]
                            if(supported!=null) {
                                // A required value of "1" means supported and anything else means
                                // not supported, so a true entry with value "0" yields false.
                                return supported == (value == "1")
                            } else {
                                when(name){
                                    "app_version" -> {
                                        return AppUtils.isVersionSupported(value)
                                    }

                                    "app_version_less_than" -> {

                                        if (value.isNotEmpty() && CameraSessionController.instance != null) {
                                            val appVersionSplit =
                                                value.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                                                    .toTypedArray()
                                            val runningAppSplit =
                                                "3.7.1.3".split("\\.".toRegex())
                                                    .dropLastWhile { it.isEmpty() }
                                                    .toTypedArray()
                                            var i = 0
                                            // Only the given version's parts are compared, so
                                            // running parts beyond its length are ignored and
                                            // absent running parts count as 0; a non-numeric part
                                            // makes toInt throw NumberFormatException. E.g. "3.8":
                                            // 3 equals 3, then 7 < 8 returns true; "3.7.1" equals
                                            // all three parts and returns false.
                                            val maxCount = appVersionSplit.size
                                            while (i < maxCount)
                                            {
                                                val appVersionMaxVal = if (i < appVersionSplit.size) appVersionSplit[i].toInt() else 0;
                                                val runningVersionCtr = if (i < runningAppSplit.size) runningAppSplit[i].toInt() else 0;
                                                if (runningVersionCtr < appVersionMaxVal) // The running version is below the given one
                                                    return true;
                                                if (runningVersionCtr > appVersionMaxVal) // The running version is above the given one
                                                    return false;
                                                i += 1
                                            }
                                            // Equal in every part of the given version: not below it
                                            return false
                                        }

                                        return false;
                                    }

                                    "app_version_inverse" -> {
                                        return !(AppUtils.isVersionSupported(value))
                                    }

                                    else -> {
                                        // A name with no entry anywhere counts as met only when
                                        // the required value is "0", so absence is treated as
                                        // unsupported.
                                        return value == "0"
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (regex != null && regex.isNotEmpty() && mediaRetention != 14400000000L) {
                // Reached only with a null or empty value: a non-empty regex alone counts as met,
                // except when mediaRetention equals the excluded value.
                return true
            }
            return false
        }

        /**
         * Copies the new text onto the first stored label with the same labelId through
         * CameraLabel's indexed setter; a null label or labelId does nothing, and a null
         * cameraLabels throws.
         */
        fun updateCameraLabel(label: CameraLabel?) {
            val update = label ?: return
            val oldLabelId = update.labelId ?: return
            for (l in cameraLabels!!) {
                if (l.labelId != null) {
                    if (l.labelId == oldLabelId) {
                        l["label"] = update.label
                        break
                    }
                }
            }
        }

        fun addCameraLabel(label: CameraLabel) {
            cameraLabels!!.add(label)
        }

        fun addNotificationEmail(email: String) {
            emails!!.add(email)
        }

        fun crLiveStreamDescriptorForCameraType(cameraType: String?): String? {
            return crLiveStreamDescriptors[cameraType] as String?
        }

        /**
         * Goes through getCameraLabels, so a null list gives null, but a stored label without a
         * labelId throws.
         */
        fun getCameraLabelById(id: String?): CameraLabel? {
            for (label in getCameraLabels()) {
                if (label.labelId!! == id) {
                    return label
                }
            }
            return null
        }

        fun getCameraLabelByName(name: String?): CameraLabel? {
            for (label in cameraLabels!!) {
                if (label.label!! == name) {
                    return label
                }
            }
            return null
        }

        /**
         * The empty fallback list is not stored, so anything added to it is lost while
         * cameraLabels stays null.
         */
        fun getCameraLabels(): MutableList<CameraLabel> {
            return cameraLabels ?: ArrayList()
        }

        fun getNotificationEmails(): List<String> {
            // Returns a copy, so callers cannot change the stored emails through it.
            val output = ArrayList<String>()
            if (emails != null) {
                output.addAll(emails!!)
            }
            return output
        }

        /**
         * Builds profile form data: null fields become "", both password fields are always blank,
         * and confirm_email mirrors email.
         */
        fun getProfileMap(): HashMap<String, Any?> {
            val data = HashMap<String, Any?>()
            data["name"] = if (this.name != null) this.name else ""
            data["username"] = if (this.username != null) this.username else ""
            data["password"] = ""
            data["confirm_password"] = ""
            data["email"] = if (this.email != null) this.email else ""
            data["confirm_email"] = if (this.email != null) this.email else ""
            data["timezone"] = if (this.timezone != null) this.timezone else ""
            return data
        }

        /**
         * Fills a null timezone with the device default and keeps it, so later calls return the
         * same id.
         */
        fun getTimezone(): String? {
            if (timezone == null) {
                timezone = TimeZone.getDefault().id
            }
            return timezone
        }

        /**
         * Roles rank OWNER > ADMIN > OPERATOR > VIEWER, and access holds when subuserType is the
         * requested role or higher, e.g. an ADMIN asking for OPERATOR gets true and a VIEWER
         * asking for ADMIN gets false. UNKNOWN requests and a null subuserType always give false.
         */
        fun hasUserAccess(accessType: UserRole): Boolean {
            when (accessType) {
                UserRole.UNKNOWN -> return false
                UserRole.ADMIN -> {
                    if (subuserType == UserRole.ADMIN) return true
                    if (subuserType == UserRole.OWNER) return true
                }
                UserRole.OPERATOR -> {
                    if (subuserType == UserRole.OPERATOR) return true
                    if (subuserType == UserRole.ADMIN) return true
                    if (subuserType == UserRole.OWNER) return true
                }
                UserRole.OWNER -> return subuserType == UserRole.OWNER
                UserRole.VIEWER -> {
                    if (subuserType == UserRole.VIEWER) return true
                    if (subuserType == UserRole.OPERATOR) return true
                    if (subuserType == UserRole.ADMIN) return true
                    if (subuserType == UserRole.OWNER) return true
                }
            }
            return false
        }

        fun isCapabilityMet(name: String?, value: String?): Boolean {
            return isCapabilityMet(CameraCapability(name, value))
        }

        fun isCapabilityNull(cap: String?): Boolean {
            // platform is never reported missing, matching its fixed rule in isCapabilityMet.
            return if ("platform" == cap) false else {
                capabilities[cap] == null
            }
        }

        /**
         * A free user is recognised only by the four-hour retention value.
         */
        fun isFreeUser(): Boolean {
            return mediaRetention == MEDIA_RETENTION_4HRS
        }

        fun isSupported(type: String?): Boolean {
            val supported = supportedCameras[type]
            return supported != null && supported
        }

        fun liveStreamDescriptorForCameraType(cameraType: String?): String? {
            return liveStreamDescriptors[cameraType] as String?
        }

        fun removeCameraLabel(label: CameraLabel?) {
            val original = label ?: return
            val labelId = original.labelId ?: return
            // Breaking right after remove ends the loop, because continuing over the modified list
            // would throw ConcurrentModificationException; a stored label without a labelId throws
            // through !!.
            for (l in cameraLabels!!) {
                if (l.labelId!! == labelId) {
                    cameraLabels!!.remove(l)
                    break
                }
            }
        }

        fun removeNotificationEmail(email: String?): Boolean {
            // Removes only the first matching address.
            val i = emails!!.indexOf(email)
            if (i != -1) {
                emails!!.removeAt(i)
                return true
            }
            return false
        }

        fun setCRLiveStreamDescriptors(map: HashMap<String, Any?>) {
            // Copies the entries into the existing map, so later changes to the argument do not
            // reach it, unlike setCapabilities and setSupportedCameras, which adopt the caller's
            // map.
            crLiveStreamDescriptors.clear()
            crLiveStreamDescriptors.putAll(map)
        }

        fun setCameraLabels(cameraLabels: MutableList<CameraLabel>?) {
            this.cameraLabels = cameraLabels
        }

        fun setCapabilities(map: HashMap<String, Any?>?) {
            // Keeps the caller's map itself, and null resets the field to an empty map.
            capabilities = map ?: HashMap()
        }

        fun setLiveStreamDescriptors(map: HashMap<String, Any?>) {
            liveStreamDescriptors.clear()
            liveStreamDescriptors.putAll(map)
        }

        fun setNotifcationEmails(emails: MutableList<String>?) {
            this.emails = emails
        }

        fun setSupportedCameras(map: HashMap<String, Boolean>?) {
            supportedCameras = map ?: HashMap()
        }

        fun setTimezone(timezone: String?) {
            this.timezone = timezone
        }

        /**
         * data must be non-null; only keys with non-null values overwrite fields, and each value
         * must be a String or the cast throws ClassCastException.
         */
        fun updateUserValues(data: HashMap<String, Any?>?) {
            //User data
            if (data!!["name"] != null) this.name = data["name"] as String
            if (data["username"] != null) this.username = data["username"] as String
            if (data["email"] != null) this.email = data["email"] as String
            if (data["timezone"] != null) this.timezone = data["timezone"] as String
        }

        constructor()
    /**
     * Without this argument systemStatus keeps its ENABLED default.
     */
    constructor(systemStatus: FeatureToggle?) {
        this.systemStatus = systemStatus
    }

}
