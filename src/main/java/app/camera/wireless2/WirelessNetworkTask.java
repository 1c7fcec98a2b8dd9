/*
 * Reads which Wi-Fi network a camera is set to, with one HTTP GET, and reports it to CameraTasks.
 * readResponse hands the body to parseNetwork, which reads one JSON object for the network's SSID
 * and encryption type. The response counts as SUCCESS only when both are found. onPostExecute
 * sends the network, or an empty placeholder, to notifyMotionEvent, or cancels all tasks for two
 * result ordinals. The constructor sets only the callback, so camera or cameraPath and cameraType
 * must be assigned before execution for getUrl to return an address.
 */
package app.camera.wireless2;

import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.config.CameraSessionController;
import app.camera.config.WifiEncryption;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.log.DebugLog;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.StringRes;
import app.wifi.WifiNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

public class WirelessNetworkTask extends HttpRequestTask {

    public static final String TAG = WirelessNetworkTask.class.getSimpleName();

    public CameraSettings2 camera = null;
    public CameraTasks callback = null;
    public String cameraPath = null;
    public String cameraType = null;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public ApiResponse createResponse() {
        WirelessNetworkResult result = new WirelessNetworkResult();

        return result;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection urlConnection) throws IOException, org.json.JSONException {
        ResultCode result = super.readResponse(urlConnection);

        // Unsuccessful responses are not read and keep the base result code.
        if (result == ResultCode.SUCCESS) {
            InputStream iStream = urlConnection.getInputStream();

            try {
                WirelessNetworkResult response = (WirelessNetworkResult) this.response;
                response.network = this.parseNetwork(iStream);
                // A parse that leaves out either the SSID or the encryption type returns null, so
                // a successful HTTP status becomes FAILURE.
                result = response.network != null ? ResultCode.SUCCESS : ResultCode.FAILURE;

            } catch (Exception ex) {
                // This includes the ParseException from a body that is not a JSON object, so the
                // caller sees FAILURE rather than an exception.
                result = ResultCode.FAILURE;
            }
        }

        return result;
    }

    @Override
    public String getUrl() {
        String url = null;

        String urlTemplate = CameraSessionController.instance.context.getString(StringRes.api_url_cameras_wireless_retrieve);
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
        // Null when neither a camera object nor both path and type were assigned, since the
        // constructor sets none of them.
        return url;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    public WirelessNetworkTask(CameraTasks callback) {
        // Passes 1 to the base task, where the other tasks pass a configured retry count.
        super(1);

        this.callback = callback;
    }

    @Override
    public void onPostExecute(Object result) {
        WirelessNetworkResult realResult = (WirelessNetworkResult) result;

        if (!this.isCancelled()) {
            this.callback.cancelWirelessRetrieve();

            // response codes are compared by their ordinal in ResultCode
            switch (realResult.getResponseCode().ordinal()) {
                // Only ordinal 1 passes the parsed network, which readResponse guarantees is
                // non-null for SUCCESS.
                case 1:
                    this.callback.notifyMotionEvent(realResult.getResponseCode(), realResult.network);
                    break;
                case 3:
                case 20:
                    this.callback.cancelAll();
                    this.callback.model.refreshStale();
                    break;
                default:
                    // Every other outcome still notifies listeners, with a placeholder network
                    // whose SSID and encryption are null.
                    this.callback.notifyMotionEvent(realResult.getResponseCode(), new WifiNetwork(null, null, 0));
                    break;
            }
        }
    }

    /**
     * Reads a single top-level JSON object with JsonReader; field names come from string
     * resources. It returns a network only when both the SSID and the encryption type are present.
     * A reply with only the SSID returns null.
     */
    public final WifiNetwork parseNetwork(InputStream in) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        WifiNetwork result = null;

        String networkSsid = null;
        WifiEncryption encryptType = null;

        try {
            // Anything other than an object at the top level falls to the ParseException below.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String name = reader.nextName();

                    // JSON null values are skipped before the names are compared, so a null field
                    // counts as missing. Unknown fields are skipped too.
                    if (reader.peek() == JsonToken.NULL)
                        reader.skipValue();
                    else if (name.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_wireless_network_ssid))) {
                        networkSsid = reader.nextString();
                    } else if (name.equals(CameraSessionController.instance.context.getString(StringRes.json_field_camera_wireless_network_encrypt_type))) {
                        encryptType = WifiEncryption.fromLabel(reader.nextString());
                    } else
                        reader.skipValue();
                }

                reader.endObject();
            } else {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
        } finally {
            // The reader is closed even when parsing throws. A close failure is only logged, and
            // only when it has a message, so it never replaces the parse result or exception.
            try {
                reader.close();
            } catch (Exception e) {
                if (e.getMessage() != null)
                    DebugLog.postTask(CameraSessionController.instance.context, TAG, e.getMessage());
            }
        }

        if (networkSsid != null && encryptType != null) {
            result = new WifiNetwork(networkSsid, encryptType, 0);
        }

        return result;
    }
}
