/*
 * Turns camera upgrade item states into device endpoints and reads the device's JSON replies.
 * getCameraUrl and getRequestMethod both choose by ItemState ordinal, and getCameraUrl fills
 * string-resource URL templates with getAddress(). The parse and check methods pull fields from
 * the body through AppUtils.parseResponseBody and treat any parse error as a negative result. Most
 * capability and state queries return fixed values.
 */
package app.upgrade.camera;

import app.camera.config.CameraSessionController;
import app.camera.upgrade.UploadManager;
import app.device.status.StatusFlags;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.StringRes;
import common.log.LogUtils;
import app.log.AppLogger;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import okhttp3.Response;

public class FirmwareUpgradeHandler extends UpgradeCenterItem {
    @Override
    public String getCameraUrl(ItemState itemState) {
        // The URL is picked by the position of the state within ItemState
        switch (itemState.ordinal()) {
            // Ordinals not listed here fall through to the base class's URL, and reordering the
            // ItemState constants changes which template a state gets.
            case 3:
            case 10:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_VISION_DEVICE_INFO), getAddress());
            case 6:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_UPLOAD_FIRMWARE), getAddress());
            case 7:
            case 20:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_FIRMWARE_UPGRADE_STATUS), getAddress());
            case 8:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_REBOOT_CAMERA), getAddress());
            case 14:
            case 19:
            case 29:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_START_SDK), getAddress());
            case 15:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_STOP_SDK), getAddress());
            case 16:
                return String.format(CameraSessionController.instance.context.getString(StringRes.HIK_UPLOAD_SDK), getAddress());

        }
        return super.getCameraUrl(itemState);
    }

    public FirmwareUpgradeHandler(UploadManager.ItemParams params, boolean serverIsLocal) {
        super(params, serverIsLocal);
    }

    @Override
    public boolean hasFirmware() {
        return false;
    }

    @Override
    public boolean hasSdkSupport() {
        return false;
    }

    @Override
    public boolean canUpgrade(Target itemType) {
        return false;
    }

    @Override
    public boolean canStartUpgrade(Target itemType) {
        // Start is offered only for firmware and stop only for the SDK, while canUpgrade refuses
        // every target.
        return itemType == Target.FIRMWARE;
    }

    @Override
    public boolean canStopUpgrade(Target itemType) {
        return itemType == Target.SDK;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * The handler always reports itself as cancelled and installing, and always reports running,
     * finished, ready and complete as false.
     */
    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isFinished(Target itemType) {
        return false;
    }

    @Override
    public boolean isReady(Target itemType) {
        return false;
    }

    @Override
    public boolean isComplete(Target itemType) {
        return false;
    }

    @Override
    public boolean isInstalling(Target itemType) {
        return true;
    }

    @Override
    public boolean isDownloadable(Target itemType) {
        return true;
    }

    @Override
    public String getTaskMessage(TaskItem taskItem, Object object) {
        return null;
    }

    @Override
    public String getRequestMethod(ItemState itemState) {
        // The method is picked by the position of the state within ItemState
        switch (itemState.ordinal()) {
            // States that share a URL can differ in method here: ordinal 14 uses GET on the
            // start-SDK template, while 19 and 29 use PUT on it.
            case 6:
            case 8:
            case 15:
            case 16:
            case 19:
            case 29:
                return "PUT";
            default:
                return "GET";
        }
    }

    @Override
    public String getTaskHttpMethod(TaskItem taskItem) {
        return null;
    }

    @Override
    public void handleResponse(HttpRequestBase httpResponse, ItemState itemState) {

    }

    @Override
    public ResultCode parseResponse(Target itemType, Response result, String responseData) {
        // The result stays FAILURE unless the status code matches the target, 7 for FIRMWARE or 1
        // for SDK; any other target, a missing field or a non-numeric code also gives FAILURE.
        ResultCode resultCode = ResultCode.FAILURE;
        try {
            org.json.JSONObject jsonResponse = AppUtils.parseResponseBody(responseData).getJSONObject("ResponseStatus");
            int statusCode = Integer.parseInt(jsonResponse.getString("statusCode"));

            if ((itemType == Target.FIRMWARE && statusCode == 7) || (itemType == Target.SDK && statusCode == 1)) {
                resultCode = ResultCode.SUCCESS;
            }

        } catch (Exception ignored) {

        }
        return resultCode;
    }

    @Override
    public boolean isValidPath(String responseData) {
        // This is true only when ResponseStatus.statusString is exactly OK; isValidPort applies
        // the same test.
        boolean success = false;
        try {
            success = AppUtils.parseResponseBody(responseData).getJSONObject("ResponseStatus").getString("statusString").equals("OK");
        } catch (Exception ignored) {

        }

        return success;
    }

    @Override
    public boolean isValidHost(String s) {
        return true;
    }

    @Override
    public boolean isValidPort(String responseData) {
        boolean success = false;
        try {
            success = AppUtils.parseResponseBody(responseData).getJSONObject("ResponseStatus").getString("statusString").equals("OK");
        } catch (Exception ignored) {

        }

        return success;
    }

    @Override
    public String normalizeUrl(String responseData) {
        // Returns the top-level upgrade_data string, or null when it is missing or the body does
        // not parse.
        String baseUrl = null;
        try {
            baseUrl = AppUtils.parseResponseBody(responseData).getString("upgrade_data");
        } catch (Exception ignored) {

        }
        return baseUrl;
    }

    @Override
    public String normalizeName(String s) {
        return null;
    }

    @Override
    public String getFileUrl(String responseData) {
        String fileName = null;
        org.json.JSONObject jsonResponse;
        try {
            jsonResponse = AppUtils.parseResponseBody(responseData);
            // Device info may come wrapped in a DeviceInfo object or at the top level, and both
            // are read the same way.
            if (jsonResponse.has("DeviceInfo")) {
                jsonResponse = jsonResponse.getJSONObject("DeviceInfo");
            }

            fileName = jsonResponse.getString("firmwareVersion");
            // Joins the version and release fields with an underscore, so V5 and build7 give
            // V5_build7. If the release field is missing, the bare version is returned; if the
            // version is missing, the result is null.
            fileName = String.format("%s_%s", fileName, jsonResponse.getString("firmwareReleasedDate"));

        } catch (Exception ignored) {

        }
        return fileName;
    }

    @Override
    public boolean checkUploadStatus(String responseData, Target itemType) {
        // The upload counts as complete whenever localIpAddress can be read as a string; itemType
        // and all other fields are ignored.
        boolean uploadComplete = false;

        try {
            org.json.JSONObject jsonResponse = AppUtils.parseResponseBody(responseData);

            String ADDRESS = jsonResponse.getString("localIpAddress");

            AppLogger.log("ADDRESS", ADDRESS);
            uploadComplete = true;
        } catch (Exception ignored) {

        }

        return uploadComplete;
    }

    @Override
    public boolean checkDownloadStatus(String responseData, Target itemType) {
        boolean success = false;
        try {
            org.json.JSONObject jsonResponse = AppUtils.parseResponseBody(responseData);
            // Returns the upgradeStatus.upgrading flag; a missing field or a body that does not
            // parse gives false, and the message is logged at debug level.
            success = jsonResponse.getJSONObject("upgradeStatus").getBoolean("upgrading");
        } catch (Exception e) {
            LogUtils.logDebug("DEBUG_LOG", e.getMessage());
        }

        return success;
    }

    @Override
    public StatusFlags getDeviceInfo(String s) {
        return null;
    }

    @Override
    public Object runTask(TaskItem taskItem, String s) {
        return null;
    }

    @Override
    public String getPasswordHint(String s) {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int getProgressWeight(ItemState itemState) {
        // The reboot-to-install wait state gets weight 90, and every other state gets 1.
        return itemState == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS ? 90 : 1;
    }
}
