package app.upgrade.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.cache.ImageLoader
import app.camera.config.CameraSessionController
import app.camera.upgrade.UploadManager
import app.device.status.StatusFlags
import app.net.request.ResultCode
import app.snapshot.SnapshotManager
import app.snapshot.SnapshotManager.SnapshotSize
import app.ui.cameraupgrade.UpgradeItemTask
import app.ui.cameraupgrade.UpgradeState
import app.util.LogConfig
import app.view.ids.StringRes
import com.squareup.picasso.Target
import com.squareup.picasso.Picasso
import cz.msebera.android.httpclient.client.methods.HttpRequestBase
import okhttp3.Response
import support.checks.DebugChecks
import java.util.Date

abstract class UpgradeCenterItem(@JvmField var properties:UploadManager.ItemParams, enabled: Boolean) {

    companion object {
        /**
         * Creates the item matching the camera type of the given properties
         *
         * @return the item, null if the camera type is not supported
         */
        @JvmStatic
        fun create(properties: UploadManager.ItemParams, enabled: Boolean): UpgradeCenterItem? {
            // A missing CAMERA_TYPE and any type other than the two listed both yield null. The
            // caller must handle a null item.
            val type = properties.getValue("CAMERA_TYPE", true) as String?
            val item: UpgradeCenterItem? = if (type != null) {
                if (type == "UNIDEN") {
                    FirmwareUpgradeHandler(properties, enabled)
                } else if (type == "CAMC_SDK") {
                    SdkCameraUpgradeItem(properties, enabled)
                } else {
                    null
                }
            } else {
                null
            }
            // verify is reached for the null case too, so unsupported types pass through it before
            // returning.
            DebugChecks.verify(item)
            return item
        }
    }

    /* ----------------------------- Helpers ---------------------------- */

    enum class Target { NONE, FIRMWARE, SDK }

    /**
     * The newline goes only between entries, and a null line leaves the list unchanged. Worked
     * example: "" plus "a" gives "a", then plus "b" gives "a\nb", then plus null stays "a\nb".
     */
    fun appendLine(list: String, line:String?): String {
        var list = list
        if (line != null) {
            if (list.length > 0) {
                list += "\n"
            }
            list += line
        }
        return list
    }

    /* ----------------------------- Data Types ---------------------------- */

    enum class PageType {
        UpgradeCenterPageType_NONE,
        UpgradeCenterPageType_UPGRADABLE,
        UpgradeCenterPageType_UP_TO_DATE,
        UpgradeCenterPageType_ERROR
    }

    @Suppress("EnumEntryName")
    enum class AddSubState {
        UpgradeAddSubState_NONE,
        UpgradeAddSubState_DEFAULT_PASSWORD,
        UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED,
        UpgradeAddSubState_INCORRECT_PASSWORD_TRIED,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE,
        UpgradeAddSubState_ADDABLE,
        UpgradeAddSubState_UPGRADING,
        UpgradeAddSubState_POST_UPGRADE,
        UpgradeAddSubState_ERROR
    }

    @Suppress("EnumEntryName")
    enum class ItemState {
        UpgradeCenterItemState_NOT_DETERMINED,
        UpgradeCenterItemState_OBTAIN_XML_DATA,
        UpgradeCenterItemState_OBTAIN_IP_ADDRESS,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
        UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY,
        UpgradeCenterItemState_UPLOAD_SDK_CHECK,
        UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE,
        UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
        UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
        UpgradeCenterItemState_UPLOAD_SDK_INSTALL,
        UpgradeCenterItemState_UPLOAD_SDK_VERIFY,
        UpgradeCenterItemState_UPGRADE_UP_TO_DATE,
        UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS,
        UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT,
        UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
        UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
        UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK
    }

    @Suppress("EnumEntryName")
    enum class TaskItem {
        UpgradeCenterOperation_Task_Item_Get_None,
        UpgradeCenterOperation_Task_Item_Get_Capabilities,
        UpgradeCenterOperation_Task_Item_Get_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Get_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_Mirror_Settings,
        UpgradeCenterOperation_Task_Item_Set_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Set_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings,
        UpgradeCenterOperation_Task_Item_Set_Password_Settings,
        UpgradeCenterOperation_Task_Item_Get_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_MD_Settings
    }

    class Counters {
        @JvmField var first: Long = 0
        @JvmField var second: Long = 0
        @JvmField var third: Long = 0
        @JvmField var fourth: Long = 0
    }

    class NamedFlag {
        @JvmField var name: String? = null
        @JvmField var flag: Boolean = false
    }

    /** Motion-detection timing sent with Set_MD_Settings: start, end, pause and total times. */
    class Timing {
        @JvmField var startTime: Int = 0
        @JvmField var endTime: Int = 0
        @JvmField var pauseTime: Int = 0
        @JvmField var totalTime: Int = 0
    }

    /* ----------------------------- Members ---------------------------- */

    @JvmField var enabled: Boolean = enabled
    @JvmField var upgrading: Boolean = false
    @JvmField var percent: Int = 0
    // A hidden item is left out of the saved upgrade selection
    @JvmField var hidden: Boolean = false


    @JvmField var lastChecked: Date? = null
    @JvmField var bulkAdd: UpgradeItemHolder? = null


    /**
     * bulkAdd stays null unless the item is enabled and its post-upgrade type is exactly the
     * bulk-add value.
     */
    init {
        if (enabled) {
            val type = properties.getValue("UC_SCANNER_PROP_POST_UPGRADE_TYPE", false) as String?
            if (type != null && type == "UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD") {
                bulkAdd = UpgradeItemTask(this)
            }
        }
    }

    /* ----------------------------- Public Abstract Methods ------------------------- */

    /**
     * returns the device status for the given value
     */
    abstract fun getDeviceInfo(sdk: String): StatusFlags?

    /**
     * Whether the item is ready for upgrade (i.e., not in the middle of upload/install)
     *
     * @return true if ready
     */
    abstract fun isReady(target: Target): Boolean

    /**
     * Whether the item can be upgraded
     * @param target the target being checked
     * @return true if it can be upgraded
     */
    abstract fun canUpgrade(target: Target): Boolean

    /**
     * Whether the item can stop the upgrade process
     * @param target the target being checked
     * @return true if can stop
     */
    abstract fun canStopUpgrade(target: Target): Boolean

    /**
     * Whether the item can start an upgrade
     * @param target the target being checked
     * @return true if can start
     */
    abstract fun canStartUpgrade(target: Target): Boolean

    /**
     * Whether the item supports the given target
     * @param target the target being checked
     * @return true if supported
     */
    abstract fun isInstalling(target: Target): Boolean

    /**
     * Whether the item is running a task.  Items can run a task but not be upgrading
     *
     * @return true if running
     */
    abstract fun isRunning(): Boolean

    /**
     * Whether the item was cancelled.
     *
     * @return true if cancelled
     */
    abstract fun isCancelled(): Boolean

    /**
     * Whether the item has finished downloading or uploading.
     *
     * @return true if finished
     */
    abstract fun isFinished(target: Target): Boolean

    /**
     * Whether the item has completed
     *
     * @return true if completed
     */
    abstract fun isComplete(target: Target): Boolean

    /**
     * Gets the request method type.  For most cases, it won't be overridden.
     *
     * @return the request method
     */
    open fun getRequestMethod(state: ItemState): String {
        // Subclasses override this only for states that need another method. The default applies
        // to every state.
        return "GET"
    }

    /**
     * Gets the task message.  For most cases, it won't be overridden.
     *
     * @return the task message
     */
    open fun getTaskMessage(taskItem:TaskItem, params:Any?): String? {
        return null
    }

    /**
     * Gets the task request method.  For most cases, it won't be overridden.
     *
     * @return the request method
     */
    open fun getTaskHttpMethod(taskItem:TaskItem): String {
        return "GET"
    }

    /**
     * Whether the item supports firmware.
     *
     * @return true if supported
     */
    abstract fun hasFirmware(): Boolean

    /**
     * Whether the item supports sdk.
     *
     * @return true if supported
     */
    abstract fun hasSdkSupport(): Boolean

    /**
     * verifies the port is valid
     *
     * @return true if valid
     */
    abstract fun isValidPort(port: String): Boolean

    /**
     * verifies the path is a valid address
     *
     * @return true if valid
     */
    abstract fun isValidPath(path: String): Boolean

    /**
     * verifies the name is a valid host address
     *
     * @return true if valid
     */
    abstract fun isValidHost(host: String): Boolean

    /**
     * normalizes a url
     * @param url url check if it is correctly formed
     * @return proper url
     */
    abstract fun normalizeUrl(url: String): String

    /**
     * normalizes a camera name
     * @param name name check if it is correctly formed
     * @return proper name
     */
    abstract fun normalizeName(name: String): String

    /**
     * determine whether the item is connected
     * @return true if is connected
     */
    abstract fun isConnected(): Boolean

    /**
     * Creates a file url to get the firmware file
     *
     * @param server the server that contains the file
     * @return the constructed file url
     */
    abstract fun getFileUrl(server: String): String

    open fun appendLogs(target:Target, sb:MutableList<String>) {
    }


    /**
     * @param response contains the response from the server
     * @param state the state of the item that was used to send the request
     */
    abstract fun handleResponse(response: HttpRequestBase, state: ItemState)

    /**
     * Whether the item is downloadable
     *
     * @return true if supported
     */
    abstract fun isDownloadable(target: Target): Boolean


    abstract fun checkDownloadStatus(server: String, target: Target): Boolean


    abstract fun checkUploadStatus(server: String, target: Target): Boolean


    abstract fun parseResponse(target:Target, state: Response?, server: String): ResultCode


    abstract fun runTask(taskItem:TaskItem, params:String?):Any?

    /* ----------------------------- Public Methods ---------------------------- */

    /**
     * get the sdk via discover
     */
    open fun getSdk(): String? {
        return properties.getValue("SDK", true) as String?
    }

    /**
     * get the sdk file name
     */
    open fun getSdkFileName(): String? {
        return properties.getValue("SDK_FILE_NAME", true) as String?
    }

    /**
     * get the sdk file path
     */
    open fun getSdkFilePath(): String? {
        return properties.getValue("SDK_FILE_PATH", true) as String?
    }

    /**
     * get the firmware file path
     */
    open fun getFirmwareFilePath(): String? {
        return properties.getValue("FIRMWARE_FILE_PATH", true) as String?
    }

    /**
     * Checks whether the firmware version is different
     *
     * @param version check against the previous version
     * @return true if different
     */
    open fun isFirmwareVersionDifferent(version: String?): Boolean {
        // True when the XML version exists and differs in any way, including when the argument is
        // null. This is a plain string comparison with no ordering, unlike isSdkVersionNewer.
        val v = properties.getValue("FIRMWARE_XML_VERSION", true) as String?
        return v != null && v != version
    }

    /**
     * Checks whether the sdk version is newer
     *
     * @param version check against the previous version
     * @return true if newer, or if there is no version to check against
     */
    open fun isSdkVersionNewer(version: String?): Boolean {
        // If this item has no SDK_XML_VERSION, the result is false even when the other version is
        // null. The null check on the argument only applies once our own version exists.
        val v = properties.getValue("SDK_XML_VERSION", true) as String? ?: return false
        if (version == null) {
            return true
        }
        // Worked example: "1.2" against "1.10" compares 1 with 1, then 2 with 10, so the result is
        // -1 and the method returns false. "2.0.1" against "2.0" pads the missing third part with
        // 0, then 1 > 0 gives true. A trailing dot, as in "1.2.", yields an empty last part that
        // dropLastWhile removes before parsing.
        val current = Regex("\\.").split(v, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val other = Regex("\\.").split(version, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        // compare part by part, missing parts count as 0; unparsable versions count as equal
        var result = 0
        // Any part that is not an integer, such as "1.2b", makes toInt throw
        // NumberFormatException. The catch turns that into "equal", so the method returns false
        // rather than failing.
        try {
            val count = if (current.size > other.size) current.size else other.size
            for (i in 0 until count) {
                val currentPart = if (i < current.size) current[i].toInt() else 0
                val otherPart = if (i < other.size) other[i].toInt() else 0
                if (currentPart < otherPart) {
                    result = -1
                    break
                }
                if (currentPart > otherPart) {
                    result = 1
                    break
                }
            }
        } catch (e: Exception) {
            result = 0
        }
        return result == 1
    }

    fun getSdkTitle() : String {
        return CameraSessionController.instance.context.resources.getString(StringRes.UpgradeCenter_CameraPage_SDK_TITLE)
    }

    /**
     * Gets details of the item
     *
     * @return the details
     */
    open fun getDetails(): String {

        var description = ""

        // Each entry appends the key name, not its value, and only when findParamMap also finds
        // that key. The SDK entry instead appends the localized SDK title.
        if (properties.getValue("ADDRESS", false) != null) {
            description = appendLine(
                description, if (properties.findParamMap("ADDRESS") != null) "ADDRESS" else null
            )
        }

        if (properties.getValue("PORT", false) != null) {
            description = appendLine(
                description, if (properties.findParamMap("PORT") != null) "PORT" else null
            )
        }

        if (properties.getValue("MAC", false) != null) {
            description = appendLine(
                description, if (properties.findParamMap("MAC") != null) "MAC" else null
            )
        }

        if (properties.getValue("MODEL", false) != null) {
            description = appendLine(
                description, if (properties.findParamMap("MODEL") != null) "MODEL" else null
            )
        }

        if (properties.getValue("FIRMWARE", false) != null) {
            description = appendLine(
                description, if (properties.findParamMap("FIRMWARE") != null) "FIRMWARE" else null
            )
        }

        if (properties.getValue("SDK", false) != null) {
            description = appendLine(
                description, getSdkTitle()
            )
        }

        return description
    }

    /**
     * Gets the description of the item
     *
     * @return the description
     */
    open fun getDescription(): String {
        var description = ""
        description = appendLine(description, properties.getValue("ADDRESS", false) as String?)
        description = appendLine(description, properties.getValue("PORT", false) as String?)
        description = appendLine(description, properties.getValue("MAC", false) as String?)
        description = appendLine(description, properties.getValue("MODEL", false) as String?)
        description = appendLine(description, properties.getValue("FIRMWARE", false) as String?)
        // An SDK value of "0" is shown as the not-installed text, matching hasSdk, which treats
        // "0" as no SDK.
        val sdk = properties.getValue("SDK", false) as String?
        description = appendLine(
            description,
            if (sdk != null && sdk == "0") CameraSessionController.instance.context.getString(
                StringRes.UpgradeCenter_CameraPage_SDK_NOT_INSTALLED
            ) else sdk
        )
        return description
    }

    /**
     * Gets the address of the device
     *
     * @return the address
     */
    open fun getAddress(): String? {
        return properties.getValue("ADDRESS", false) as String?
    }

    /**
     * Gets the name of the camera
     *
     * @return the camera name
     */
    open fun getCameraName(): String? {
        return properties.getValue("CAMERA_NAME", true) as String?
    }

    /**
     * Gets the type of the camera
     *
     * @return the camera type
     */
    open fun getCameraType(): String? {
        return properties.getValue("CAMERA_TYPE", true) as String?
    }

    /**
     * Gets the local url to the camera for the given state
     *
     * @return the url, null if the state needs none
     */
    open fun getCameraUrl(state: ItemState): String? {
        // Only these four states talk to the camera through a local url. Every other state gets
        // null. The format arguments are host name, camera type, then token, and String.format
        // renders a null type or token as the text "null".
        return when (state) {
            ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY -> java.lang.String.format(
                CameraSessionController.instance.context.getString(StringRes.api_url_camera_local_ip),
                CameraSessionController.instance.context.getString(StringRes.api_url_host_name),
                getCameraType(),
                getCameraToken())

            else -> null
        }
    }

    /**
     * Gets the token of the camera
     *
     * @return the camera token
     */
    open fun getCameraToken(): String? {
        return properties.getValue("CAMERA_TOKEN", true) as String?
    }

    /**
     * Checks if the item is in the middle of some upgrade (upgrading or post upgrade)
     *
     * @return true if upgrading otherwise post upgrade;
     */
    open fun isInProgress(): Boolean {
        // && binds tighter than ||, so this reads upgrading || (isPostUpgrade() &&
        // isAddingCamera()). isAddingCamera is therefore only evaluated while the state is the
        // post-upgrade process.
        return upgrading || isPostUpgrade() && isAddingCamera()
    }

    /**
     * Gets the state of the sdk
     *
     * @return true if running
     */
    open fun isSdkStarted(): Boolean {
        var flag = false
        val value = properties.getValue("SDK_STARTED", true) as String?
        if (value != null) {
            // Only the exact lowercase string "true" counts as started. "TRUE" or "1" give false.
            flag = value == "true"
        }
        return flag
    }

    /**
     * Gets the snapshot url of the camera
     *
     * @return the snapshot url
     */
    open fun getSnapshotUrl(): String? {
        return properties.getValue("CAMERA_SNAPSHOT_URL", false) as String?
    }


    /**
     * Post-upgrade is derived only from the state, independent of the upgrading flag.
     */
    fun isPostUpgrade(): Boolean {
        return properties.state == ItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS
    }

    /**
     * Gets the id of the item
     *
     * @return the id
     */
    open fun getId(): String? {
        return properties.getValue("ID", true) as String?
    }

    /**
     * Gets the stored password
     */
    open fun getPassword(): String? {
        return properties.getValue("PASSWORD", false) as String?
    }

    /**
     * get the user name
     */
    open fun getUserName(): String? {
        return properties.getValue("USER_NAME", true) as String?
    }

    /**
     * Gets the password hint of the item to help the user
     *
     * @return the password hint
     */
    open fun getPasswordHint(cameraType: String?): String? {
        return null
    }

    /**
     * Progress weight of the given state; 0 unless overridden
     *
     * @return the weight
     */
    open fun getProgressWeight(state: ItemState): Int {
        // Items that do not override this give every state zero weight.
        return 0
    }

    /**
     * The current percent for the task
     *
     * @param percent the current percent
     */
    open fun setPercent(percent: Int) {

        // keep the value within 0..100
        this.percent = percent
        // Worked example: 150 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent))

        // The log records the argument as passed in, not the clamped field.
        LogConfig.instance.write(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "updatePercent: %d", percent)
    }

    /**
     * is the password still the default one of the device
     *
     * @return true if the password equals the default password
     */
    open fun isDefaultPassword(): Boolean {
        // A missing password is never the default one. A missing DEFAULT_PASSWORD never
        // equals a stored password. Items on the error page are never reported as having a default
        // password, which keeps getAddSubState on its error branches.
        return ((getPassword()?.equals(properties.getValue("DEFAULT_PASSWORD", false) as String?) == true)
                && (getPageType() != PageType.UpgradeCenterPageType_ERROR))
    }

    /**
     * Checks whether the item is currently adding a camera
     *
     * @return true if adding new camera
     */
    open fun isAddingCamera(): Boolean {
        // Without an UpgradeItemTask in bulkAdd the item is not adding a camera. The init block
        // assigns one only for enabled items whose post-upgrade type is bulk add.
        val item = bulkAdd as? UpgradeItemTask ?: return false
        return (item.state == UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA)
                || (item.state == UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA)
    }

    /**
     * Loads the snapshot of the device from the offline cache
     *
     * @return the bitmap delivered to the target, null if none
     */
    open fun loadSnapshot(snapshotSize: SnapshotSize) : Bitmap? {

        val bitmapHolder = BitmapHolder()

        // The bitmap is returned only if the target's c callback ran before loadOffline returned.
        // If delivery comes later, this call returns null and the later bitmap lands only in the
        // local holder.
        val snapshotTarget: com.squareup.picasso.Target = object : com.squareup.picasso.Target {
            override fun onBitmapLoaded(bmp: Bitmap?, form: Picasso.LoadedFrom?) {
                bitmapHolder.bitmap = bmp
            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {}

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }

        val url = buildSnapshotUrl(snapshotSize)

        ImageLoader.instance.loadOffline(url, 0, 0, snapshotTarget)
        return bitmapHolder.bitmap
    }

    /**
     *
     * @return url used to get device snapshot
     */
    open fun buildSnapshotUrl(snapshotSize: SnapshotSize) : String? {
        return SnapshotManager.instance.buildSnapshotUrl(getId(), getQuality(snapshotSize), getSnapshotUrl())
    }

    /**
     * Does the item have an sdk installed
     *
     * @return true if sdk installed
     */
    open fun hasSdk(): Boolean {
        val sdk = getSdk()
        // "0" is the marker for no SDK installed, so a present "0" and a missing value both give
        // false.
        return sdk != null && sdk != "0"
    }

    /**
     * Gets the state text of the item
     *
     * @return the state text
     */
    open fun getStateText(context: Context): String? {
        var stateText: String? = null
        // Every ItemState has a branch, so adding a state to the enum requires a matching branch
        // here. The post-upgrade process has no text and returns null.
        when (properties.state) {
            ItemState.UpgradeCenterItemState_NOT_DETERMINED -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_NotDetermined)

            ItemState.UpgradeCenterItemState_OBTAIN_XML_DATA -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_ObtainXMLData)

            ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_ObtainIPAddress)

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareCheck)

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareRequiresUpgrade)

            // The percent shown is the clamped field value set by setPercent, always within
            // 0..100.
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD -> stateText =
                String.format(
                    context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareDownload),
                    percent
                )

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD -> stateText =
                String.format(
                    context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareUpload),
                    percent
                )

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL -> stateText =
                String.format(
                    context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareInstall),
                    percent
                )

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareRebootToInstall)

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareRebootToInstall_Connection_Test)

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_FirmwareVerify)

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKCheck, getSdkTitle())

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKRequiresUpdate, getSdkTitle())

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD -> stateText =
                String.format(
                    context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKDownload),
                    getSdkTitle(), percent
                )

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD -> stateText =
                String.format(
                    context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKUpload),
                    getSdkTitle(), percent
                )

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL -> stateText =String.format(
                context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKInstall),
                getSdkTitle())

            ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_SDKVerify, getSdkTitle())

            ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_UpToDate)

            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_Failure_PreRequest)

            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT -> stateText =
                context.resources.getString(
                    StringRes.UpgradeCenter_Item_State_Failure_PostRequest_Password_Incorrect
                )

            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT -> stateText =
                context.resources.getString(
                    StringRes.UpgradeCenter_Item_State_Failure_PostRequest_Connection_Timed_Out
                )

            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK -> stateText =
                context.resources.getString(StringRes.UpgradeCenter_Item_State_Failure_PostRequest)

            ItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS -> return null
        }
        return stateText
    }

    /**
     * Holds the bitmap delivered to the snapshot target
     */
     inner class BitmapHolder {
        var bitmap: Bitmap? = null
    }


    /**
     * Whether the state of the item belongs to the given page type
     *
     * @return true if the state matches the page type
     */
    open fun matchesPageType(_pageType: PageType): Boolean {
        when (_pageType) {
            PageType.UpgradeCenterPageType_UPGRADABLE -> {
                // The two CHECK states and the OBTAIN states are not listed on any page. For them
                // getPageType returns NONE.
                if (properties.state in arrayOf(
                    ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
                        ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL,
                        ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY
                    )
                )
                    return true
            }

            PageType.UpgradeCenterPageType_UP_TO_DATE -> {
                if (properties.state == ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE) return true
            }

            PageType.UpgradeCenterPageType_ERROR -> {
                if (properties.state in arrayOf(
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST,
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT,
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT,
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
                        ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK
                    )
                )
                    return true
            }

            PageType.UpgradeCenterPageType_NONE -> {}
        }

        return false
    }

    /**
     * get the state of the item that maps the error
     *
     * @return the state of the item that maps to the error
     */
    open fun mapErrorState(statusResult: ResultCode): ItemState {
        when (properties.state) {
            ItemState.UpgradeCenterItemState_OBTAIN_XML_DATA,
            ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS -> return ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST

            // During the firmware check, only AUTH_FAILURE is treated as a wrong password. Every
            // other result code is reported as a connection timeout.
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK -> {
                if (statusResult == ResultCode.AUTH_FAILURE) {
                    return ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT
                }

                return ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT
            }

            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
            ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY -> return ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE

            // A failure while starting the SDK is folded into the general SDK upgrade failure,
            // like every step of the SDK upload.
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL,
            ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK -> return ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE

            // Terminal, failure and undetermined states have no error mapping of their own and
            // fall through to NOT_DETERMINED.
            ItemState.UpgradeCenterItemState_NOT_DETERMINED,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
            ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
            ItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS,
            ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE -> {}
        }
        return ItemState.UpgradeCenterItemState_NOT_DETERMINED
    }

    /**
     * get the the status type of the item
     *
     * @return the status type of the item
     */
    open fun getPageType(): PageType {
        val validResults =
            listOf(
            PageType.UpgradeCenterPageType_UPGRADABLE,
            PageType.UpgradeCenterPageType_UP_TO_DATE,
            PageType.UpgradeCenterPageType_ERROR
        )

        // The three page state sets are disjoint, so at most one type matches and the list order
        // does not change the result.
        return validResults.firstOrNull { matchesPageType(it) } ?: PageType.UpgradeCenterPageType_NONE
    }


    /**
     * what is the state of the item while it is uploading the data
     *
     * @return true if the item is downloading, uploading or installing
     */
    open fun isSdkUploading(): Boolean {
        // Despite the name, the firmware download, upload and install states also count. The SDK
        // steps from pre-start setup through verify do not count.
        return if (properties.state in arrayOf(
                ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
                ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
                ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
                ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
                ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
                ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD)
            || properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD) true
               else false
    }


    /**
     * Gets the sub state used when adding the item
     *
     * @return the add sub state of the item
     */
    open fun getAddSubState(): AddSubState {
        // Branch order sets priority: a default password wins over every state. The explicit
        // states are checked next, then the upgrading flag, then post-upgrade. Anything left is
        // reported as an error.
        return if (isDefaultPassword()) {
            AddSubState.UpgradeAddSubState_DEFAULT_PASSWORD
        } else if (properties.state == ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT) {
            // The value is compared with true, so a missing or false ATTEMPTED_PASSWORD counts as
            // not yet tried. setPassword is what marks it as tried.
            if (properties.getValue("ATTEMPTED_PASSWORD", false) as Boolean? == true) {
                AddSubState.UpgradeAddSubState_INCORRECT_PASSWORD_TRIED
            } else {
                AddSubState.UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED
            }
        } else if (properties.state == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE) {
            AddSubState.UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE
        } else if (properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE) {
            AddSubState.UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE
        } else if (properties.state == ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE) {
            AddSubState.UpgradeAddSubState_ADDABLE
        } else if (upgrading) {
            AddSubState.UpgradeAddSubState_UPGRADING
        } else if (isPostUpgrade()) {
            AddSubState.UpgradeAddSubState_POST_UPGRADE
        } else {
            AddSubState.UpgradeAddSubState_ERROR
        }
    }

    open fun setPassword(password: String?) {
        // The attempt flag is stored together with the password. A later incorrect-password state
        // then reports INCORRECT_PASSWORD_TRIED instead of NOT_TRIED.
        properties.putValue("ATTEMPTED_PASSWORD", true)
        properties.putValue("PASSWORD", password)
    }

    open fun isUpgradable(): Boolean {
        // A snapshot url is required before any state counts. Beyond that, the item qualifies with
        // a default password, when it needs a firmware or SDK upgrade, when it is up to date, or
        // during post-upgrade.
        return (getSnapshotUrl() != null
            && (isDefaultPassword() || (properties.state == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE)
                || (properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE)
                || (properties.state == ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE)
                || isPostUpgrade()))
    }

    /**
     * Qualities change depending on the size requested of the thumbnail
     *
     */
    open fun getQuality(snapshotSize: SnapshotSize): String? {
        when (snapshotSize) {
            // Only THUMBNAIL and LARGE carry a quality. Every other size passes null to
            // buildSnapshotUrl.
            SnapshotSize.THUMBNAIL,
            SnapshotSize.LARGE -> return properties.getValue("CAMERA_QUALITY", false) as String?

            else -> {}
        }
        return null
    }

    /**
     * Every state is retryable unless a subclass overrides this.
     */
    open fun isRetryable(state:ItemState) : Boolean {
        return true
    }
}
