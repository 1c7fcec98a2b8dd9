/*
 * Calls an edge-storage web endpoint off the UI thread and turns the outcome into controller
 * notifications. doInBackground builds a query or init URL from the operation and action in
 * params. It checks the token, device id, network and cleartext policy, then sends a GET, or for
 * NAS add and remove a POST whose body is the storage hash, and maps the HTTP status to a
 * ResultCode. Only a successful status request reads the JSON body, which parseJson stores in
 * responseData. onPostExecute reads the controller's pending flags to build an alert map, end or
 * start an event, or retry with one fewer attempt.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.camera.settings2.CameraTasks;
import app.util.AppUtils;

/**
 * Void input and no progress; the returned EdgeStorageResult carries only the ResultCode set at
 * the end of doInBackground.
 */
public class EdgeStorageDataTask extends AsyncTask<Void, Void, EdgeStorageResult> {
    private final static String               LOG_TAG = "EdgeStorageDataTask";

    public Context                            context = null;
    public Resources                          resources = null;
    /**
     * Written by parseJson on the worker thread and read in onPostExecute on the UI thread; it
     * stays null unless a status request returned 200 and its body parsed fully.
     */
    public HashMap<String, Object>            responseData = null;
    /**
     * Request inputs copied in the constructor; onPostExecute passes them on unchanged when it
     * retries.
     */
    public Params                             params;

    /**
     * storageHash carries a storage hash, a POST body or a file system name, depending on
     * operation and action.
     */
    public class Params {
        public CameraTasks controller;
        public String      deviceId;
        public String      storageType;
        public String      action;
        public String      operation;
        public String      storageHash;
        public int         retryCount;
    }

    /**
     * controller and its context must be non-null, since both are dereferenced here; nothing is
     * sent until execute runs doInBackground.
     */
    public EdgeStorageDataTask(CameraTasks controller,
                           String id,
                           String storageType,
                           String action,
                           String operation,
                           String storageHash,
                           int retryCount) {
        this.context = controller.context;
        this.resources = context.getResources();
        this.params  = new Params();
        this.params.controller       = controller;
        this.params.deviceId         = id;
        this.params.storageType      = storageType;
        this.params.action           = action;
        this.params.operation        = operation;
        this.params.storageHash      = storageHash;
        this.params.retryCount       = retryCount;
    }

    @Override
    public EdgeStorageResult doInBackground(Void... urls) {
        ResultCode result = ResultCode.AUTH_FAILURE;
        URL  serverURL = null;
        HttpURLConnection urlConnection = null;
        DelegatingHostnameVerifier verifier = null;
        InputStream in = null;
        String loginToken = AppUtils.getAuthToken(context);
        String deviceId = AppUtils.getDeviceId(context);
        EdgeStorageResult apiResult = new EdgeStorageResult();

        // Default for any path that sets no other code; the AUTH_FAILURE start value above is
        // always overwritten here.
        result = ResultCode.REFRESH_FAILURE;

        // Without a stored token or device id no request is made, and AUTH_FAILURE is returned
        // before the network is even checked.
        if ((loginToken == null) || (deviceId == null)) {
            result = ResultCode.AUTH_FAILURE;
            apiResult.setResponseCode(result);
            return apiResult;
        }

        // An absent or disconnected active network skips the request and yields NETWORK_FAILURE.
        ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cmanager.getActiveNetworkInfo();

        if ((netInfo != null) && (netInfo.isConnected())) {
            try {
                String servRequest = null;

                // A null operation means a plain query built from the action; mount, unmount and
                // format use the init URL. Any other operation leaves servRequest null, so new URL
                // throws MalformedURLException and the catch reports REFRESH_FAILURE.
                if (null == params.operation) {
                    servRequest = String.format(resources.getString(StringRes.api_url_edge_storage_query),
                                                resources.getString(StringRes.api_url_host_name),
                                                params.deviceId,
                                                params.storageType,
                                                params.action);

                    // For add_nas and remove_nas the hash goes out as the POST body further down,
                    // so it stays out of the query string.
                    if (params.action.equalsIgnoreCase("add_nas") ||
                        params.action.equalsIgnoreCase("remove_nas")) {
                        //keep it blank
                    }
                    else if (params.storageHash != null) {
                        // Appended as given; with hash h the URL gains "&storage_hash=h".
                        servRequest = servRequest + "&storage_hash=" + params.storageHash;
                    }
                }
                else if (params.operation.equalsIgnoreCase("unmount") ||
                    params.operation.equalsIgnoreCase("mount"))
                {
                    // mount and unmount share the init URL, filled with host, device id, operation
                    // and storage type in that order.
                    servRequest = String.format(resources.getString(StringRes.api_url_edge_storage_init),
                                                resources.getString(StringRes.api_url_host_name),
                                                params.deviceId,
                                                params.operation,
                                                params.storageType);

                    // Only a NAS mount sends storage_hash; unmount and non-NAS mounts go out
                    // without it even when a hash is set.
                    if (params.operation.equalsIgnoreCase("mount") &&
                        params.storageType.equalsIgnoreCase("nas"))
                    {
                        //Add on the storage_hash
                        if (params.storageHash != null)
                            servRequest = servRequest + "&storage_hash=" + params.storageHash;
                    }
                }
                else if (params.operation.equalsIgnoreCase("format"))
                {
                    // format reuses the init URL, and storageHash is sent as the file_system
                    // parameter.
                    servRequest = String.format(resources.getString(StringRes.api_url_edge_storage_init),
                                                resources.getString(StringRes.api_url_host_name),
                                                params.deviceId,
                                                params.operation,
                                                params.storageType);

                    if (params.storageHash != null)
                        servRequest = servRequest + "&file_system=" + params.storageHash;
                }

                //Perform the request
                serverURL = new URL(servRequest);

                // Security checking for cleartext traffic over http
                if (serverURL.getProtocol().equalsIgnoreCase("http") &&
                    (false == context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))) {
                    // Cleartext http is refused unless ALLOW_INSECURE_CONNECTION is true; the task
                    // returns INSECURE_CONNECTION before any connection exists, so the finally
                    // block has nothing to close.
                    apiResult.setResponseCode(ResultCode.INSECURE_CONNECTION);
                    return apiResult;
                }

                if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) &&
                    serverURL.getProtocol().equalsIgnoreCase("https")) {
                    // The delegating verifier is installed only for https while insecure
                    // connections are allowed; in every other case the connection keeps its
                    // default verifier.
                    verifier = new DelegatingHostnameVerifier(this);
                    urlConnection = (HttpsURLConnection) serverURL.openConnection();
                    // IMPORTANT: make sure hostname verification will only turn on
                    // when ALLOW_INSECURE_CONNECTION is TRUE
                    ((HttpsURLConnection)urlConnection).setHostnameVerifier(verifier);
                }
                else {
                    urlConnection = (HttpURLConnection) serverURL.openConnection();
                }

                // Status requests use a fixed 15 second read timeout, the other
                // operations use the configured value
                if (params.action.equals("status") == true) {
                    urlConnection.setReadTimeout(15000);
                }
                else {
                    // The configured integer goes straight to setReadTimeout, so it is read as
                    // milliseconds.
                    urlConnection.setReadTimeout(context.getResources().getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT));
                }

                // Connect timeout is 15000 ms for every request, whatever the action.
                urlConnection.setConnectTimeout(15000);
                // add_nas and remove_nas are POSTs with a body; every other action, status
                // included, is a GET. setDoOutput must come before connect so that getOutputStream
                // works afterwards.
                if (params.action.equalsIgnoreCase("add_nas") ||
                    params.action.equalsIgnoreCase("remove_nas")) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                }
                else {
                    urlConnection.setRequestMethod("GET");
                }
                // Token and device id come from AppUtils, not from params; params.deviceId only
                // appears inside the URL.
                urlConnection.addRequestProperty("Authorization", loginToken);
                urlConnection.addRequestProperty("X-Device-ID", deviceId);

                urlConnection.connect();

                if (params.action.equalsIgnoreCase("add_nas") ||
                    params.action.equalsIgnoreCase("remove_nas")) {
                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                    // A null storageHash here makes getBytes throw, which the catch reports as
                    // REFRESH_FAILURE; getBytes uses the platform default charset.
                    byte[] buffer = params.storageHash.getBytes();

                    os.write(buffer);
                    os.flush();
                    os.close();
                }

                // A cancelled task returns null; AsyncTask then calls onCancelled instead of
                // onPostExecute, so the null is never read there, and the finally block still
                // disconnects.
                if (isCancelled()) {
                    return null;
                }

                // getResponseCode waits for the status line, so read timeouts and I/O errors
                // surface here and fall into the catch.
                int responseCode = urlConnection.getResponseCode();

                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        // Only a status request reads the body; other successful actions leave
                        // responseData untouched.
                        if (params.action.equals("status") == true) {
                            in = urlConnection.getInputStream();
                            // A parse failure throws ParseException or IOException, turning this
                            // 200 into REFRESH_FAILURE through the catch.
                            parseJson(in);
                        }
                        result = ResultCode.SUCCESS;
                        break;

                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        result = ResultCode.AUTH_FAILURE;
                        break;

                    // HttpURLConnection has no constant for 426, so the number is written out.
                    case 426:
                        result = ResultCode.UPGRADE_REQUIRED;
                        break;

                    // HTTP 402 is mapped to NAS_IN_USE.
                    case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                        result = ResultCode.NAS_IN_USE;
                        break;

                    // Any other status, other 2xx codes included, counts as REFRESH_FAILURE.
                    default:
                        result = ResultCode.REFRESH_FAILURE;
                        break;
                }
            }
            catch (Exception e) {
                // Every exception, runtime ones included, is logged and reported as
                // REFRESH_FAILURE instead of escaping the worker thread.
                AppUtils.logError(context, LOG_TAG,  e.toString());
                result = ResultCode.REFRESH_FAILURE;
            }
            finally {
                // An IOException on this close turns even a successful 200 into REFRESH_FAILURE.
                if ( in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException ex) {
                        AppUtils.logError(context, LOG_TAG,  ex.toString());
                        result = ResultCode.REFRESH_FAILURE;
                    }
                }
                // Runs on every exit once a connection exists, including the null return on
                // cancel.
                if (urlConnection != null)
                urlConnection.disconnect();
            }
        }
        else {
            // Network is not connected
            result = ResultCode.NETWORK_FAILURE;
        }

        // Only the code is stored in apiResult; parsed fields travel separately in responseData.
        apiResult.setResponseCode(result);
        return apiResult;
    }

    @Override
    public void onPostExecute(EdgeStorageResult apiResult) {
        // A cancelled task notifies nothing, so the controller sees neither an event end nor an
        // event start.
        if (false == isCancelled()) {
            CameraTasks controller = params.controller;
            HashMap<String, Object> data = this.responseData;
            String refreshOperation = null;
            // Branching uses the enum position, not the constant, so reordering ResultCode would
            // change which branch runs.
            int ordinal = apiResult.getResponseCode().ordinal();

            // The ordinal 1 branch ends the event through notifyEventEnd; every other code either
            // retries or reports an alert through notifyEventStart.
            if (ordinal == 1) {
                // A pending status check passes the parsed fields on. While storage is not
                // enabled, it adds a not-found alert when diskType is missing, or a no-device
                // alert when connected is the string false.
                if (controller.statusPending) {
                    if (!controller.storageEnabled) {
                        if (!data.containsKey("diskType")) {
                            data.put("alert_Title",
                                     controller.context.getResources().getString(StringRes.Edge_Storage_not_found_title));
                            data.put("alert_Description",
                                     controller.context.getResources().getString(StringRes.Edge_Storage_not_found_message));
                        }
                        else if (data.containsKey("connected") &&
                                 !Boolean.parseBoolean((String) data.get("connected"))) {
                            data.put("alert_Title",
                                     controller.context.getResources().getString(StringRes.Edge_Storage_no_device_title));
                            data.put("alert_Description",
                                     controller.context.getResources().getString(StringRes.Edge_Storage_no_device_description));
                        }
                    }
                    // The refresh operation is always null for status results.
                    controller.notifyEventEnd(apiResult.getResponseCode(), data, null);
                }
                else {
                    HashMap<String, Object> map;

                    // Flags are checked in order: switchNasPending beats unmountPending, which
                    // beats the rest; these two send a single marker key and no alert.
                    if (controller.switchNasPending) {
                        map = new HashMap<String, Object>();
                        map.put("switchMount", "true");
                    }
                    else if (controller.unmountPending) {
                        map = new HashMap<String, Object>();
                        map.put("umountFinishedNowDelete", "true");
                    }
                    else {
                        // With none of these flags set there is nothing to report, and the method
                        // returns without notifying the controller.
                        if (!controller.formatPending && !controller.mountPending && !controller.unmountRequested &&
                            !controller.configPending && !controller.addNasPending && !controller.removeNasPending &&
                            !controller.testPending) {
                            return;
                        }

                        map = new HashMap<String, Object>();
                        // Success alerts are added only while storage is not enabled, in the order
                        // format, test, mount, then unmount requested, each formatted with
                        // storageMode; config and NAS add or remove get no alert.
                        if (!controller.storageEnabled) {
                            if (controller.formatPending) {
                                map.put("alert_Title",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_format_success_title));
                                map.put("alert_Description",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_format_success_description,
                                                                                    controller.storageMode));
                            }
                            else if (controller.testPending) {
                                map.put("alert_Title",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_test_pass_title));
                                map.put("alert_Description",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_test_pass_description,
                                                                                    controller.storageMode));
                            }
                            else if (controller.mountPending) {
                                map.put("alert_Title",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_mount_success_title));
                                map.put("alert_Description",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_mount_success_description,
                                                                                    controller.storageMode));
                            }
                            else if (controller.unmountRequested) {
                                map.put("alert_Title",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_unmount_success_title));
                                map.put("alert_Description",
                                        controller.context.getResources().getString(StringRes.Edge_Storage_unmount_success_description,
                                                                                    controller.storageMode));
                            }
                        }

                        // Every case that reaches here asks for a refresh; refreshOperation names
                        // only format, mount or unmount and stays null for config, test and NAS
                        // add or remove.
                        map.put("requireRefresh", "true");
                        if (controller.formatPending)
                            refreshOperation = "format";
                        else if (controller.mountPending)
                            refreshOperation = "mount";
                        else if (controller.unmountRequested)
                            refreshOperation = "unmount";
                    }

                    controller.notifyEventEnd(apiResult.getResponseCode(), map, refreshOperation);
                }
            }
            else {
                HashMap<String, Object> map;
                String description;

                // Ordinal 40 gets a NAS-in-use alert and is never retried.
                if (ordinal == 40) {
                    map = new HashMap<String, Object>();
                    map.put("alert_Title",
                            controller.context.getResources().getString(StringRes.Edge_Storage_delete_nas_title));
                    description = controller.context.getResources().getString(StringRes.Edge_Storage_delete_nas_in_use,
                                                                              controller.storageMode);
                }
                else {
                    // Retry the request while attempts remain
                    int retryCount = params.retryCount;
                    // Each retry passes retryCount minus one, so a chain started at 2 continues
                    // with 1 and then 0, and the task holding 0 reports the failure. The retry
                    // also passes the controller's storageEnabled and storageMode, and returns
                    // before any notification.
                    if (retryCount > 0) {
                        controller.runEdgeStorageCommand(params.deviceId, params.storageType, params.action,
                                                      params.operation, params.storageHash,
                                                      controller.storageEnabled, controller.storageMode, retryCount - 1);
                        return;
                    }

                    map = new HashMap<String, Object>();
                    // Once retries run out, a pending test gets its own fail alert with
                    // storageMode; anything else gets the generic failure alert.
                    if (controller.testPending) {
                        map.put("alert_Title",
                                controller.context.getResources().getString(StringRes.Edge_Storage_test_fail_title));
                        description = controller.context.getResources().getString(StringRes.Edge_Storage_test_fail_description,
                                                                                  controller.storageMode);
                    }
                    else {
                        map.put("alert_Title",
                                controller.context.getResources().getString(StringRes.Edge_Storage_operation_failed_title));
                        description = controller.context.getResources().getString(StringRes.Edge_Storage_operation_failed_message);
                    }
                }

                map.put("alert_Description", description);
                // Failures go through notifyEventStart with the action, while successes end the
                // event instead.
                controller.notifyEventStart(apiResult.getResponseCode(), map, params.action);
            }
        }
    }

    /**
     * Reads one flat JSON object into a map from field name to String, or to a String list for the
     * supported file systems field. The map is stored in responseData only when the whole object
     * was read.
     */
    public final void parseJson(InputStream in) throws IOException, ParseException {

        // The body is decoded as UTF-8 regardless of any charset the response declares.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        String   fieldName = null;
        String   strValue = null;
        Boolean  boolValue = null;
        HashMap<String, Object> map = new HashMap<String, Object>();

        try {
            //First token is the start of an object
            if (reader.peek() != JsonToken.BEGIN_OBJECT)
                throw new ParseException("Token is not BEGIN_OBJECT", 0);

            reader.beginObject();

            //Go through the list of name/value pair
            while (reader.hasNext()) {
                fieldName = reader.nextName();

                /* fields could be string, number, boolean */
                if ((reader.peek() == JsonToken.STRING) ||
                    (reader.peek() == JsonToken.NUMBER) ||
                    (reader.peek() == JsonToken.BOOLEAN)) {
                    // Booleans become the strings "true" and "false", and numbers are read with
                    // nextString as text, so every scalar value in the map is a String; a value of
                    // 5 becomes "5".
                    if (reader.peek() == JsonToken.BOOLEAN) {
                        boolValue = reader.nextBoolean();

                        if (boolValue)
                            strValue = "true";
                        else
                            strValue = "false";

                    }
                    else {
                        strValue = reader.nextString();
                    }

                    // A repeated field name keeps its last value.
                    map.put(fieldName, strValue);
                }
                else {
                    // Only the field named by the supported file systems resource, and only when
                    // it is an array, is kept; nulls, objects and other arrays are skipped.
                    // Non-string array elements are dropped.
                    if ((fieldName.equals(context.getResources().getString(StringRes.json_field_edge_storage_supported_file_systems))) &&
                        (reader.peek() == JsonToken.BEGIN_ARRAY)) {
                        reader.beginArray();
                        ArrayList<String> strList = new ArrayList<String>();
                        while (reader.hasNext()) {
                            if (reader.peek() == JsonToken.STRING)
                            {
                                strValue = reader.nextString();
                                strList.add(strValue);
                            }
                            else {
                                reader.skipValue();
                            }
                            // The same list is put once per element, so an empty array never
                            // stores the key.
                            map.put(fieldName, strList);
                        }
                        reader.endArray();
                    }
                    else {
                        reader.skipValue();
                    }
                }
            }

            // An exception above skips this line, leaving responseData as it was.
            this.responseData = map;
        }
        finally {
            try {
                // Closing the JsonReader also closes the InputStreamReader and the response
                // stream; close errors are only logged.
                reader.close();
            }
            catch (IOException ex) {
                if (null != ex.getMessage())
                    AppUtils.logError(context, LOG_TAG,  ex.getMessage());
            }
        }
    }
}
