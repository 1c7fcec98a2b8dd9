/*
 * Tells the camera which Wi-Fi network to join, with an HTTP POST. The body is a JSON object of
 * SSID, password and encryption type. The HTTP status is mapped to a ResultCode in the same way as
 * in WirelessScanTask. onPostExecute cancels the pending set on the callback, cancels all tasks
 * for two result ordinals, and then passes the code to every event listener. The camera must be
 * named by assigning camera, or cameraPath and cameraType, before execution, because the
 * constructor sets only the network details.
 */
package app.camera.wireless2;

import java.net.HttpURLConnection;
import java.util.Locale;

import app.camera.config.CameraSessionController;
import app.camera.config.WifiEncryption;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.json.JsonUtils;

public class WirelessSetTask extends HttpRequestTask {

    public static final String TAG = WirelessSetTask.class.getSimpleName();

    public CameraTasks callback = null;
    public CameraSettings2 camera = null;
    public String cameraPath = null;
    public String cameraType = null;
    public String ssid = null;
    public WifiEncryption encryptType = null;
    public String password = null;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ApiResponse createResponse() {
        WirelessSetResult result = new WirelessSetResult();

        return result;
    }

    @Override
    public String getUrl() {
        String url = null;

        String urlTemplate = CameraSessionController.instance.context.getString(StringRes.api_url_cameras_wireless_set);
        String hostName = CameraSessionController.instance.context.getString(StringRes.api_url_host_name);

        if (this.camera != null) {
            url = new StringBuilder(String.format(urlTemplate, hostName)).append(this.camera.getCameraHash()).toString();
        } else if (this.cameraPath != null && this.cameraType != null) {
            url = new StringBuilder(String.format(urlTemplate, hostName))
                    .append(this.cameraPath)
                    .append("?uses_camera_token=y&camera_type=")
                    .append(this.cameraType)
                    .toString();
        }
        // Null when no camera identity was assigned, since the constructor sets none of those
        // fields.
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    /**
     * ssid, encryptType and password are only stored here and are read when the body is built.
     */
    public WirelessSetTask(CameraTasks callback, String ssid, WifiEncryption encryptType, String password) {
        super(callback.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));

        this.callback = callback;
        this.ssid = ssid;
        this.encryptType = encryptType;
        this.password = password;
    }

    @Override
    public byte[] getBody() {
        byte[] result = null;

        org.json.JSONObject output = new org.json.JSONObject();

        JsonUtils.putValue(output, CameraSessionController.instance.context.getString(StringRes.json_field_camera_wireless_network_ssid), this.ssid);
        // A null password is sent as an empty string, so the password field is always present in
        // the body.
        JsonUtils.putValue(output, CameraSessionController.instance.context.getString(StringRes.json_field_camera_wireless_network_ssid_password),
                this.password != null ? this.password : "");
        // The encryption type's toString is upper-cased with the default locale, so a value
        // printing as "wpa2" is sent as "WPA2". encryptType must be non-null when the body is
        // built.
        JsonUtils.putValue(output, CameraSessionController.instance.context.getString(StringRes.json_field_camera_wireless_network_encrypt_type_set),
                this.encryptType.toString().toUpperCase(Locale.getDefault()));

        // The JSON text is encoded with the platform default charset.
        result = output.toString().getBytes();

        return result;
    }

    @Override
    public ResultCode toResultCode(int responseCode) {
        ResultCode result;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                result = ResultCode.SUCCESS;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                result = ResultCode.AUTH_FAILURE;
                break;
            case 451:
                result = ResultCode.CAMERA_IN_USE;
                break;
            case 450:
                result = ResultCode.CAMERA_NOT_FOUND;
                break;
            case 426:
                result = ResultCode.UPGRADE_REQUIRED;
                break;
            default:
                result = ResultCode.FAILURE;
                break;
        }

        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        WirelessSetResult realResult = (WirelessSetResult) result;

        if (!this.isCancelled()) {
            this.callback.cancelWirelessSet();

            // response codes are compared by their ordinal in ResultCode
            switch (realResult.getResponseCode().ordinal()) {
                // Ordinals 3 and 20 cancel all tasks and mark the model stale, then fall through
                // to the listener loop below like every other code.
                case 3:
                case 20:
                    this.callback.cancelAll();
                    this.callback.model.refreshStale();
                    break;
            }

            // Every listener gets the code, whether it is success or failure.
            ResultCode result2 = realResult.getResponseCode();

            for (CameraTasks.CameraEventListener listener : this.callback.eventListeners) {
                listener.onStatusChanged(result2);
            }
        }
    }
}
