/*
 * Starts a Wi-Fi scan on the camera with an HTTP PUT. It reuses WirelessListTask's camera naming
 * and response source but sets skipParsing, so the reply body is not read. It has its own scan URL
 * and HTTP status mapping. Its onPostExecute replaces the parent's retry logic: on success it
 * resets the shared retry counter before scheduling the follow-up message.
 */
package app.camera.wireless2;

import android.os.Message;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.wifi.WifiNetworkList;

import java.net.HttpURLConnection;

/**
 * Issues a scan request to the camera. On success, posts a message to the camera handler after 1 second.
 */
public class WirelessScanTask extends WirelessListTask {

    /**
     * A separate constant is needed because the static TAG inherited from WirelessListTask names
     * the parent class.
     */
    public static final String TAG3 = WirelessScanTask.class.getSimpleName();

    @Override
    public ResultCode toResultCode(int responseCode) {
        ResultCode result;

        // Maps 200, 401, 450, 451 and 426 to their named codes; any other status, including other
        // 2xx codes, becomes FAILURE.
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
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getUrl() {
        String url = null;

        String urlTemplate = CameraSessionController.instance.context.getString(StringRes.api_url_cameras_wireless_scan);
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
        return url;
    }

    @Override
    public String getTag() {
        return TAG3;
    }

    /**
     * The retry count comes from the MAX_CONNECTION_RETRIES integer resource, read through the
     * callback's context, so callback must be non-null.
     */
    public WirelessScanTask(CameraTasks callback, CameraSettings2 camera) {
        super(callback, camera, callback.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));

        this.skipParsing = true;
    }

    public WirelessScanTask(CameraTasks callback, String cameraType, String cameraPath) {
        super(callback, cameraType, cameraPath, callback.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));

        this.skipParsing = true;
    }

    @Override
    public void onPostExecute(WirelessListResult result) {
        if (!this.isCancelled()) {
            this.callback.cancelWirelessScan();

            // response codes are compared by their ordinal in ResultCode
            switch (result.getResponseCode().ordinal()) {
                case 1:
                    // Resetting to 0 gives the list requests that follow the full count of
                    // empty-result retries checked in WirelessListTask.onPostExecute.
                    this.callback.retryCount = 0;
                    this.callback.handler = new CameraTasks.CameraHandler();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = result.source;
                    this.callback.handler.sendMessageDelayed(message, 1000);
                    break;
                // As in the other tasks, ordinals 3 and 20 cancel everything and mark the model
                // stale without any alarm event.
                case 3:
                case 20:
                    this.callback.cancelAll();
                    this.callback.model.refreshStale();
                    break;
                default:
                    // A failed scan is reported with a new empty list, because skipParsing means
                    // result.networks was never filled.
                    this.callback.notifyAlarmEvent(result.getResponseCode(), new WifiNetworkList());
                    break;
            }
        }
    }
}
