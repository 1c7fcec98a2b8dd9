/*
 * Maps each ItemState of the upgrade flow to a URL on the camera's CGI and to an HTTP method, and
 * reads the camera's plain-text replies. Each reply goes through parseValues, and each check then
 * looks up one key: Result, Status, Version, SerialNumber, FirmwareVersion or Progress.
 * getTaskMessage and runTask form a second pair for settings tasks: the first builds a GET URL
 * from the task's params, the second turns the reply into a map, a Boolean or null. The fixed
 * answers to the can/is questions steer the base class; the only other state used is the address,
 * the user name, upgrading and setPercent from UpgradeCenterItem.
 */
package app.upgrade.camera;

import app.camera.upgrade.UploadManager;
import app.device.status.StatusFlags;
import app.net.request.ResultCode;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Upgrade item of a "CAMC_SDK" camera found by the LAN scan. The camera answers its CGI
 * (http://ADDRESS/stw-cgi/...) with "Key=Value" lines; firmware and SDK files are uploaded to it
 * as a multipart form, after which it installs, reboots and reports its new versions. It also
 * reads and sets the image settings and the password of the camera.
 */
public class SdkCameraUpgradeItem extends UpgradeCenterItem {
    public static final String CGI = "http://%s/stw-cgi/";

    public SdkCameraUpgradeItem(UploadManager.ItemParams properties, boolean enabled) {
        super(properties, enabled);
    }

    /** Reads "Key=Value" lines; lines without '=' are skipped. */
    public static Map<String, String> parseValues(String data) {
        HashMap<String, String> values = new HashMap<>();
        if (data != null) {
            // Splits on both LF and CRLF. For example, "Result=OK\r\nStatus=Running" gives Result
            // to OK and Status to Running.
            for (String line : data.split("\r?\n")) {
                int at = line.indexOf('=');
                // at > 0 also skips lines that start with '='. Only the first '=' splits, so
                // "Url=a=b" gives key Url and value "a=b". A repeated key keeps its last value.
                if (at > 0) {
                    values.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
                }
            }
        }
        return values;
    }

    public static boolean isOn(String value) {
        // "True" and "On" match in any case, "1" only exactly; null and every other text count as
        // off.
        return value != null && (value.equalsIgnoreCase("True") || value.equalsIgnoreCase("On") || value.equals("1"));
    }

    public String cgi(String path) {
        return String.format(CGI, getAddress()) + path;
    }

    public static String encode(Object value) {
        try {
            // UTF-8 is always supported, so the fallback is not reached in practice. A null value
            // is encoded as the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public String getCameraUrl(ItemState state) {
        switch (state) {
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
                // All three states read the device info, whose SerialNumber and FirmwareVersion
                // lines normalizeName, getFileUrl and checkUploadStatus look up.
                return cgi("system.cgi?msubmenu=deviceinfo&action=view");
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
                return cgi("system.cgi?msubmenu=firmwareupdate&action=control");
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL:
                return cgi("system.cgi?msubmenu=firmwareupdate&action=view");
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                return cgi("system.cgi?msubmenu=power&action=control&Mode=Reboot");
            case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
            case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
                return cgi("opensdk.cgi?msubmenu=apps&action=view");
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
            case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
                return cgi("opensdk.cgi?msubmenu=apps&action=control&Mode=Start");
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
                return cgi("opensdk.cgi?msubmenu=apps&action=control&Mode=Stop");
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
                return cgi("opensdk.cgi?msubmenu=apps&action=install");
            case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
                return cgi("opensdk.cgi?msubmenu=apps&action=view&Install=Status");
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                return cgi("opensdk.cgi?msubmenu=apps&action=control&Mode=Setup");
            default:
                // States with no camera request return null.
                return null;
        }
    }

    @Override
    public String getRequestMethod(ItemState state) {
        switch (state) {
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
                // Only the two upload states send POST; every other state is a GET.
                return "POST";
            default:
                return "GET";
        }
    }

    @Override
    public StatusFlags getDeviceInfo(String capabilities) {
        Map<String, String> values = parseValues(capabilities);
        StatusFlags flags = new StatusFlags();
        // Each flag is filled from the camera key on its own line, and a missing key gives false
        // through isOn.
        flags.cameraActive = isOn(values.get("Flip"));
        flags.audioActive = isOn(values.get("Mirror"));
        flags.motionActive = isOn(values.get("WDR"));
        flags.focusActive = isOn(values.get("SimpleFocus"));
        try {
            // Integer.valueOf(null) also throws NumberFormatException. If MotionSensitivity parses
            // but MotionDuration does not, startCode is set and endCode keeps its default.
            flags.startCode = Integer.valueOf(values.get("MotionSensitivity"));
            flags.endCode = Integer.valueOf(values.get("MotionDuration"));
        } catch (NumberFormatException e) {
            // a camera without motion settings leaves both codes null
        }
        return flags;
    }

    /** Uploads stream no reply lines. */
    @Override
    public boolean isReady(Target target) {
        return false;
    }

    @Override
    public boolean canUpgrade(Target target) {
        return target == Target.SDK;
    }

    @Override
    public boolean canStopUpgrade(Target target) {
        return false;
    }

    /** A firmware install ends with a reboot. */
    @Override
    public boolean canStartUpgrade(Target target) {
        return target == Target.FIRMWARE;
    }

    /** The camera runs an SDK beside its firmware. */
    @Override
    public boolean isInstalling(Target target) {
        return target == Target.FIRMWARE || target == Target.SDK;
    }

    @Override
    public boolean isRunning() {
        return upgrading;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isFinished(Target target) {
        return false;
    }

    @Override
    public boolean isComplete(Target target) {
        return false;
    }

    /** Files are uploaded with OkHttp, not the digest request. */
    @Override
    public boolean hasFirmware() {
        return true;
    }

    /** Files are sent as a multipart form. */
    @Override
    public boolean hasSdkSupport() {
        return true;
    }

    /** STOP_OLD: the camera stopped the running SDK. */
    @Override
    public boolean isValidPort(String data) {
        // The match is exact and case-sensitive, so "Result=ok" counts as a failure, here and in
        // isValidPath and parseResponse.
        return "OK".equals(parseValues(data).get("Result"));
    }

    /** START and PRE_START_SETUP: the camera took the command. */
    @Override
    public boolean isValidPath(String data) {
        return "OK".equals(parseValues(data).get("Result"));
    }

    /** SDK_CHECK and START_NEW_CHECK: whether the SDK runs. */
    @Override
    public boolean isValidHost(String data) {
        return "Running".equals(parseValues(data).get("Status"));
    }

    /** SDK_CHECK and SDK_VERIFY: the installed SDK version, null when none is installed. */
    @Override
    public String normalizeUrl(String data) {
        // Returns null when the reply has no Version line.
        return parseValues(data).get("Version");
    }

    /** FIRMWARE_CHECK: the serial number. */
    @Override
    public String normalizeName(String data) {
        return parseValues(data).get("SerialNumber");
    }

    @Override
    public boolean isConnected() {
        // Only checks that an address is known; no request is made.
        return getAddress() != null;
    }

    /** FIRMWARE_CHECK and FIRMWARE_VERIFY: the firmware version. */
    @Override
    public String getFileUrl(String data) {
        return parseValues(data).get("FirmwareVersion");
    }

    @Override
    public void handleResponse(HttpRequestBase request, ItemState state) {
    }

    /** An uploaded file goes on to the install step. */
    @Override
    public boolean isDownloadable(Target target) {
        return true;
    }

    /** INSTALL: true while the camera is still installing, so the install step polls again. */
    @Override
    public boolean checkDownloadStatus(String data, Target target) {
        Map<String, String> values = parseValues(data);
        String progress = values.get("Progress");
        if (progress != null) {
            // For example, "Progress=40" calls setPercent(40) before the status is checked.
            setPercent(Integer.parseInt(progress));
        }
        // For example, Status=Installing returns true and the install step polls again, while any
        // other status, or none, returns false.
        return "Installing".equals(values.get("Status"));
    }

    /** REBOOT_WAIT: the camera answers again with its device info. */
    @Override
    public boolean checkUploadStatus(String data, Target target) {
        // Any FirmwareVersion line counts as the camera being back; its value is not compared with
        // anything.
        return parseValues(data).get("FirmwareVersion") != null;
    }

    /** The camera answers an upload with "Result=OK". */
    @Override
    public ResultCode parseResponse(Target target, Response response, String data) {
        // The result is decided from the body text alone.
        return "OK".equals(parseValues(data).get("Result")) ? ResultCode.SUCCESS : ResultCode.FAILURE;
    }

    @Override
    public String getTaskMessage(TaskItem taskItem, Object params) {
        switch (taskItem) {
            case UpgradeCenterOperation_Task_Item_Get_Capabilities:
                return cgi("attributes.cgi?msubmenu=capabilities&action=view");
            case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
                return cgi("image.cgi?msubmenu=flip&action=view");
            case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
                return cgi("image.cgi?msubmenu=wdr&action=view");
            case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
            case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings: {
                Map<?, ?> settings = (Map<?, ?>) params;
                // Both the flip and the mirror task send both values. Any value that is not
                // Boolean TRUE sends False, so {FLIP_ENABLED: true} gives
                // "Flip=True&Mirror=False".
                return cgi("image.cgi?msubmenu=flip&action=set&Flip=" + (Boolean.TRUE.equals(settings.get("FLIP_ENABLED")) ? "True" : "False")
                        + "&Mirror=" + (Boolean.TRUE.equals(settings.get("MIRROR_ENABLED")) ? "True" : "False"));
            }
            case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                // params must be Boolean TRUE to send On; anything else, including null, sends
                // Off.
                return cgi("image.cgi?msubmenu=wdr&action=set&WDR=" + (Boolean.TRUE.equals(params) ? "On" : "Off"));
            case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings:
                return cgi("image.cgi?msubmenu=focus&action=control&Mode=SimpleFocus");
            case UpgradeCenterOperation_Task_Item_Set_Password_Settings:
                // The user name and password are URL-encoded so that characters such as & or =
                // cannot split the query.
                return cgi("security.cgi?msubmenu=users&action=update&UserID=" + encode(getUserName()) + "&Password=" + encode(params));
            case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
                return cgi("system.cgi?msubmenu=timezonelist&action=view");
            case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings: {
                NamedFlag timezone = (NamedFlag) params;
                // The timezone's name is sent as TimeZoneIndex, and its flag is sent as DSTEnable.
                return cgi("system.cgi?msubmenu=date&action=set&TimeZoneIndex=" + encode(timezone.name) + "&DSTEnable=" + (timezone.flag ? "True" : "False"));
            }
            case UpgradeCenterOperation_Task_Item_Set_MD_Settings: {
                Timing timing = (Timing) params;
                // The Timing values are concatenated as they are, without encoding.
                return cgi("eventsources.cgi?msubmenu=videoanalysis&action=set&StartTime=" + timing.startTime + "&EndTime=" + timing.endTime
                        + "&PauseTime=" + timing.pauseTime + "&TotalTime=" + timing.totalTime);
            }
            default:
                return null;
        }
    }

    @Override
    public String getTaskHttpMethod(TaskItem taskItem) {
        // Every settings task is sent as GET, including those that change settings.
        return "GET";
    }

    /**
     * Reads the reply of a settings request: a map of FLIP_ENABLED and MIRROR_ENABLED for the flip
     * settings, the WDR state for the WDR settings, and true for a setting that was taken.
     */
    @Override
    public Object runTask(TaskItem taskItem, String data) {
        Map<String, String> values = parseValues(data);
        switch (taskItem) {
            case UpgradeCenterOperation_Task_Item_Get_Flip_Settings: {
                // Both keys must be present; otherwise the result is null.
                if (!values.containsKey("Flip") || !values.containsKey("Mirror")) {
                    return null;
                }
                HashMap<String, Boolean> settings = new HashMap<>();
                settings.put("FLIP_ENABLED", isOn(values.get("Flip")));
                settings.put("MIRROR_ENABLED", isOn(values.get("Mirror")));
                return settings;
            }
            case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
                // Returns a Boolean, or null when the reply has no WDR line.
                return values.containsKey("WDR") ? isOn(values.get("WDR")) : null;
            default:
                // Every other task, Get_Capabilities included, returns TRUE only for a reply
                // containing "Result=OK", and null otherwise.
                return "OK".equals(values.get("Result")) ? Boolean.TRUE : null;
        }
    }

    @Override
    public int getProgressWeight(ItemState state) {
        // The reboot wait weighs five and every other state weighs one.
        return state == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS ? 5 : 1;
    }
}
