/*
 * Lists the Wi-Fi networks a camera can see, with one HTTP GET. The camera is named either by a
 * CameraSettings2 object or by a camera path and type. readResponse fills the result's networks
 * from a JSON array, unless skipParsing is set. onPostExecute then decides the next step from the
 * result code. A successful but empty list is retried through a delayed handler message while the
 * shared callback.retryCount stays under 5. Other codes either cancel all camera tasks or are
 * passed to notifyAlarmEvent.
 */
package app.camera.wireless2;

import android.os.Message;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.LogConfig;
import app.util.AppUtils;
import app.view.ids.StringRes;
import app.wifi.WifiNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class WirelessListTask extends HttpRequestTask {

    public static final String TAG = WirelessListTask.class.getSimpleName();

    public CameraSettings2 camera = null;
    public CameraTasks callback = null;
    public String cameraPath = null;
    public String cameraType = null;

    /**
     * When true, readResponse returns the base result code and leaves the networks list empty;
     * WirelessScanTask sets it because its reply body is not read.
     */
    public boolean skipParsing = false;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ApiResponse createResponse() {
        WirelessListResult result = new WirelessListResult();

        // source goes into the retry message's obj in onPostExecute. When no settings object was
        // given, it carries the type and path pair instead, so the later message still names the
        // camera.
        if (this.camera != null) {
            result.source = this.camera;
        }
        else
            result.source = result.new CameraTokenPair(this.cameraType, this.cameraPath);

        return result;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection urlConnection) throws IOException, org.json.JSONException {
        ResultCode result = super.readResponse(urlConnection);

        // Only a successful response with parsing enabled is read, so failed responses keep the
        // base code and an empty networks list.
        if (!skipParsing && result == ResultCode.SUCCESS) {
            InputStream iStream = urlConnection.getInputStream();

            try {
                WirelessListResult response = (WirelessListResult) this.response;
                String content = AppUtils.readStreamToString(iStream);

                org.json.JSONArray array = AppUtils.parseJsonArray(content);

                ArrayList<WifiNetwork> networks = response.networks;

                // Each array element is parsed in its own try block. A malformed entry is logged
                // and skipped: for [good, bad, good] the list gets 2 networks and the result stays
                // SUCCESS.
                for (int index = 0; index < array.length(); ++index) {
                    try {
                        org.json.JSONObject networkJson = array.getJSONObject(index);
                        WifiNetwork network = new WifiNetwork(networkJson);
                        networks.add(network);
                    } catch (Exception ex) {
                        LogConfig.INSTANCE.logMessage(ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                // A body that cannot be read or is not a JSON array turns the result into FAILURE;
                // any networks already added stay in the list.
                result = ResultCode.FAILURE;
            }
        }

        return result;
    }

    @Override
    public String getUrl() {
        String url = null;

        String urlTemplate = CameraSessionController.instance.context.getString(StringRes.api_url_cameras_wireless_list);
        String hostName = CameraSessionController.instance.context.getString(StringRes.api_url_host_name);

        if (this.camera != null) {
            // With a settings object, the formatted template is followed directly by the camera
            // hash. That branch wins even when a path and type are also set.
            url = new StringBuilder(String.format(urlTemplate, hostName)).append(this.camera.getCameraHash()).toString();
        } else if (this.cameraPath != null && this.cameraType != null) {
            // For path "p" and type "t" this yields the formatted template, then
            // "p?uses_camera_token=y&camera_type=t".
            url = new StringBuilder(String.format(urlTemplate, hostName))
                    .append(this.cameraPath)
                    .append("?uses_camera_token=y&camera_type=")
                    .append(this.cameraType)
                    .toString();
        }
        // Stays null when neither a camera object nor both path and type are set.
        return url;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    /**
     * Identifies the camera by its settings object; maxRetries goes straight to HttpRequestTask.
     */
    public WirelessListTask(CameraTasks callback, CameraSettings2 camera, Integer maxRetries) {
        super(maxRetries);

        this.callback = callback;
        this.camera = camera;
    }

    /**
     * Identifies the camera by type and path, used as query parameters in getUrl.
     */
    public WirelessListTask(CameraTasks callback, String cameraType, String cameraPath, Integer maxRetries) {
        super(maxRetries);

        this.callback = callback;
        this.cameraPath = cameraPath;
        this.cameraType = cameraType;
    }

    public void onPostExecute(WirelessListResult result) {
        if (!this.isCancelled()) {
            // The counter lives on the shared callback and is bumped on every finished list
            // request. WirelessScanTask resets it to 0, so after a scan the fifth empty result
            // makes it 5 and stops the delayed retries.
            ++this.callback.retryCount;
            this.callback.cancelWirelessConnect();

            // response codes are compared by their ordinal in ResultCode
            switch (result.getResponseCode().ordinal()) {
                case 1:
                    // Ordinal 1 with no networks and fewer than 5 counted attempts schedules
                    // message what=1, carrying source, one second later on a new CameraHandler. It
                    // returns without notifying anyone.
                    if (result.networks.size() <= 0 && this.callback.retryCount < 5) {
                        this.callback.handler = new CameraTasks.CameraHandler();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result.source;
                        this.callback.handler.sendMessageDelayed(message, 1000);

                        return;
                    }
                    break;
                // Ordinals 3 and 20 cancel all camera tasks, mark the model stale and return, so
                // no alarm event is sent.
                case 3:
                case 20:
                    this.callback.cancelAll();
                    this.callback.model.refreshStale();
                    return;
            }

            // Reached for ordinal 1 with networks or with the retry limit hit, and for every other
            // ordinal. The list may be empty here.
            this.callback.notifyAlarmEvent(result.getResponseCode(), result.networks);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // The untyped callback casts and dispatches to the typed overload, so a subclass override
        // such as WirelessScanTask's replaces the retry logic above.
        onPostExecute((WirelessListResult) result);
    }

}
