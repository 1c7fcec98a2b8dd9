/*
 * Downloads, caches and parses the camera-type definitions a settings form needs, as an AsyncTask
 * base whose subclasses supply the URL template, task name and cache prefix. doInBackground reads
 * the supported-camera index as JSON, and parseSupportedCameras keeps only the mobile cameras this
 * user supports. For each of these, downloadCameraType fetches its XML only when the index lists a
 * newer version than the stored one, then parses the cached file. All steps share one
 * CameraListResult, where ResultCode.NULL means no failure yet and the first failure stops further
 * downloads.
 */
package app.camera.task2;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.util.AppUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import app.net.request.ResultCode;
import app.util.ConnectionHolder;
import app.util.Preferences;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.SupportedCamera;
import com.fenvotor.android.model.camera.field.SupportedCameras;
import com.fenvotor.android.model.user.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class CameraXmlDataTask extends AsyncTask {

    public UserModel user = null;

    public Context context = null;

    public Resources resources = null;

    public CameraXmlDataTask(Context context, UserModel user){
        this.user = user;
        this.context = context;
        this.resources = context.getResources();
    }

    public abstract String getUrlTemplate();

    public abstract String getTaskName();

    public abstract String getCachePrefix();

    /**
     * Builds the supported list from supported.isSupported and skips missing keys and null
     * entries, then downloads each eligible camera in index order. Any exception sets
     * REFRESH_FAILURE, while a cancel return leaves the code untouched.
     */
    public final void parseSupportedCameras(JSONObject jsonObject, CameraListResult result) {

        try {
            //parse supported.xml to get list of supported cameras
            SupportedCameras supportedCameras = new SupportedCameras();
            if (jsonObject.has("supported")) {
                JSONObject supported = AppUtils.getJsonObject(jsonObject, "supported");
                if (supported != null) {
                    JSONArray isSupported = AppUtils.getJsonArray(supported, "isSupported");
                    if (isSupported != null) {
                        for (int i = 0; i < isSupported.length(); i++) {
                            JSONObject supportedCameraJsonObject = AppUtils.getJsonObjectAt(isSupported, i);
                            if (supportedCameraJsonObject != null) {
                                supportedCameras.add(new SupportedCamera(supportedCameraJsonObject));
                            }
                        }
                    }
                }

            }

            // Checked between parsing and downloading so that a cancelled task starts no file
            // downloads.
            if (isCancelled()) {
                return;
            }

            Persister persister = new Persister();

            for (SupportedCamera supportedCamera : supportedCameras.getSupportedCameras()) {

                // Only download the list of supported cameras here if it is a mobile camera and the
                // user can view it
                if (supportedCamera.isMobilePlatform() && (user.getUser().isSupported(supportedCamera.getName()) ||
                        user.getUser().isSupported(supportedCamera.getAlt()))
                        ) {

                    if (isCancelled()) {
                        return;
                    }

                    downloadCameraType(result, persister, supportedCamera);

                    // downloadCameraType reports failure only by changing the code; for example,
                    // after one REFRESH_FAILURE the remaining cameras are skipped and result keeps
                    // the types added so far.
                    if (result.getResponseCode() != ResultCode.NULL) {
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Overwrites any earlier code, and doInBackground passes it through instead of
            // SUCCESS.
            result.setResponseCode(ResultCode.REFRESH_FAILURE);
            if (e.getMessage() != null) {
                AppUtils.logError(context, "GetCameraXMLDataTask", e.getMessage());
            }
        }
    }

    /**
     * Returns a result whose code is the first blocking condition: a missing session id or key
     * gives AUTH_FAILURE, no connected network gives NETWORK_FAILURE, and plain http without the
     * insecure flag gives INSECURE_CONNECTION; otherwise it is the mapped HTTP status or the parse
     * outcome. It returns null when cancelled, and AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    @Override
    public Object doInBackground(Object[] params) {

        HttpURLConnection connection = null;

        // Starts as AUTH_FAILURE, so a missing session id or key falls straight through to the
        // final assignment with this code.
        ResultCode code = ResultCode.AUTH_FAILURE;
        ResultCode refreshFailure = ResultCode.REFRESH_FAILURE;

        // Try to get the session information
        String session = AppUtils.getSessionId(context);
        String key = AppUtils.getSessionKey(context);

        InputStream inputStream = null;

        CameraListResult result = new CameraListResult();

        // If we have a session, then continue
        if (session != null && key != null) {

            // Make sure we have internet
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {

                try {

                    // Set up the URL Connection
                    URL url = new URL(String.format(getUrlTemplate(), resources.getString(StringRes.api_url_host_name)) + "supported.xml");

                    // Figure out if we have a secure connection
                    if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                        // Returned directly, so the final setResponseCode does not replace this
                        // code; the finally block runs but has nothing open.
                        result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                        return result;
                    } else if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                        // Only https with the insecure flag on gets this verifier; every other
                        // allowed case uses the plain openConnection below.
                        AllowAllHostnameVerifier allowAllHostnameVerifier = new AllowAllHostnameVerifier(this);
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection.setHostnameVerifier(allowAllHostnameVerifier);
                        connection = urlConnection;
                    }

                    if (connection == null) {
                        connection = (HttpURLConnection) url.openConnection();
                    }

                    // Set up the connection to read the stream
                    connection.setReadTimeout(context.getResources().getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT));
                    // The connect timeout is fixed at 15000 ms, while the read timeout comes from
                    // an integer resource.
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    if (isCancelled()) {
                        return null;
                    }

                    // Get the HTTP response code
                    int responseCode = connection.getResponseCode();

                    // Map the HTTP status to a result code
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (isCancelled()) {
                                return null;
                            }
                            inputStream = connection.getInputStream();
                            // May already add camera types and record a failure code in result
                            // before the status is mapped.
                            parseSupportedCameras(AppUtils.INSTANCE.readJsonObject(inputStream), result);
                            if (isCancelled()) {
                                return null;
                            }

                            connection.disconnect();
                            connection = null;

                            // NULL after parsing means every eligible download succeeded; for
                            // example, a REFRESH_FAILURE from one download is reported instead of
                            // SUCCESS.
                            code = result.getResponseCode() == ResultCode.NULL ? ResultCode.SUCCESS : result.getResponseCode();
                            break;

                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            code = ResultCode.AUTH_FAILURE;
                            break;

                        // 426 is HTTP Upgrade Required, which has no named constant in
                        // HttpURLConnection.
                        case 426:
                            code = ResultCode.UPGRADE_REQUIRED;
                            break;

                        default:
                            code = refreshFailure;
                    }

                } catch (Exception e) {
                    // Any failure while opening, reading or parsing is logged under the subclass's
                    // task name and reported as REFRESH_FAILURE.
                    AppUtils.logError(context, getTaskName(), e.toString());
                    code = refreshFailure;

                } finally {
                    // A close failure also turns an otherwise successful code into
                    // REFRESH_FAILURE.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ioException) {
                            AppUtils.logError(context, getTaskName(), ioException.toString());
                            code = refreshFailure;
                        }
                    }

                    // Close the connection
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else {
                code = ResultCode.NETWORK_FAILURE;
            }
        }

        result.setResponseCode(code);

        return result;
    }

    /** Downloads the camera XML file for a specific cameratype, caches the cameratype, and parses it
     * into the CameraType.java object format
     */
    public final void downloadCameraType(CameraListResult result, Serializer persister, SupportedCamera supportedCamera) {

        Integer version;
        InputStream inputStream = null;
        ConnectionHolder holder = new ConnectionHolder();
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        ResultCode refreshFailure = ResultCode.REFRESH_FAILURE;

        // Cache names combine the camera value and the subclass prefix; for example, value abc
        // with prefix add_ gives preference key abc_add_version and file add_abc, so the add and
        // edit caches stay separate.
        String key = supportedCamera.getValue() + "_" + getCachePrefix() + "version";
        // A camera with no stored version reads as 0, so any listed version above 0 triggers a
        // first download.
        version = (Integer) Preferences.getFromFile(resources.getString(StringRes.shared_preference_key), key, 0);

        try {
            // Check to see if we have the cached version of this camera type
            File file = new File(context.getFilesDir(), getCachePrefix() + supportedCamera.getValue());
            // Only a strictly newer listed version downloads: listed 3 over stored 2 downloads,
            // while listed 3 over stored 3 parses the existing file.
            boolean download = supportedCamera.getVersion() > version;

            // Only download if we have to
            if (download) {

                String url = String.format(getUrlTemplate(), resources.getString(StringRes.api_url_host_name)) + supportedCamera.getValue();
                // Gets result and holder; any connection left in holder is disconnected after
                // parsing or in the finally block.
                inputStream = AppUtils.INSTANCE.fetchUrlStream(context, url, result, holder);
                // Copies the response into the cache file in 4096-byte chunks, replacing any older
                // copy.
                byte[] buffer = new byte[4096];
                fileOutputStream = new FileOutputStream(file);
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    if (bytesRead > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                }
                fileOutputStream.close();

                // The new version is stored only after the file is fully written and the task is
                // still live, so a cancelled or failed download is fetched again on the next load.
                if (!isCancelled()) {
                    Preferences.putToFile(resources.getString(StringRes.shared_preference_key), key, supportedCamera.getVersion());
                } else {
                    return;
                }
            }

            if (isCancelled()) {
                return;
            }

            // A missing file adds nothing and records no failure, so the result simply lacks that
            // camera type.
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                // Non-strict read, so XML elements or attributes without a matching CameraType
                // field are ignored instead of failing.
                CameraType cameraType = persister.read(CameraType.class, fileInputStream, false);
                result.cameraTypes.add(cameraType);
            }
            if (holder.connection != null) {
                holder.connection.disconnect();
                holder.connection = null;
            }

        } catch (Exception exception) {
            // Records REFRESH_FAILURE, which makes parseSupportedCameras stop downloading further
            // cameras.
            AppUtils.logError(context, getTaskName(), exception.toString());
            result.setResponseCode(refreshFailure);
        } finally {
            // Also covers a failure partway through the copy; closing a stream that was already
            // closed after a normal copy has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    AppUtils.logError(context, getTaskName(), ioException.toString());
                    result.setResponseCode(refreshFailure);
                }
            }

            // Close the download stream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    AppUtils.logError(context, getTaskName(), ioException.toString());
                    result.setResponseCode(refreshFailure);
                }
            }

            // Close the cached file stream
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    AppUtils.logError(context, getTaskName(), ioException.toString());
                    result.setResponseCode(refreshFailure);
                }
            }

            // Close the connection
            if (holder.connection != null) {
                holder.connection.disconnect();
            }
        }
    }
}
