/*
 * Sends one edited schedule entry to the server as an HTTP PUT on a background thread, then
 * applies the result to the owning ScheduleManager on the main thread. doInBackground checks the
 * auth token, device ID and active network, then calls putEntry with retry count 0. putEntry turns
 * the HTTP status into a ResultCode and calls itself again when the connection drops.
 * onPostExecute clears the manager's save state, then either swaps the server's copy into the
 * matching schedule or cancels tasks, shows a toast or notifies listeners.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class EditScheduleEntryTask extends AsyncTask<Void,Void,ScheduleChangeResponse> {

    public ScheduleManager editor = null;
    public ScheduleEntry entry = null;
    public String entryKey = null;
    public Context context = null;
    public Resources resources = null;
    /**
     * Static, so each new task overwrites the limit for every instance with the current resource
     * value.
     */
    public static int maxRetries;


    /**
     * The editor must already hold a non-null context, because resources and the retry limit are
     * read from it here.
     */
    public EditScheduleEntryTask(ScheduleManager editor, ScheduleEntry entry, String entryKey) {
        this.editor = editor;
        this.entry = entry;
        this.entryKey = entryKey;
        context = editor.context;
        resources = context.getResources();
        maxRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
    }

    /**
     * Makes at most maxRetries + 1 attempts: the EOF handler retries only while retryCount <
     * maxRetries. With maxRetries 2, attempts 0, 1 and 2 run, and an EOF on attempt 2 returns
     * EDIT_FAILURE. This guard only matters for callers that pass a count that is already too
     * high.
     */
    public final ResultCode putEntry(String authentication, String deviceID, int retryCount) {
        if(retryCount > maxRetries) {
            return ResultCode.EDIT_FAILURE;
        }
        HttpURLConnection connection = null;
        BufferedOutputStream stream = null;
        try {
            String entryJson = entry.toJson(context,null);

            AppUtils.log(context,"EditScheduleEntryDataTask",entryJson);
            // The JSON is logged before this null check, so a null value is also logged.
            if(entryJson == null) {
                return ResultCode.EDIT_FAILURE;
            }
            String postData = entryJson;
            byte[] toSend = postData.getBytes();
            // The entries endpoint is formatted with the host name, and the entry hash is appended
            // as the last path segment.
            URL url = new URL(String.format(resources.getString(StringRes.api_url_entries),resources.getString(StringRes.api_url_host_name)) + entry.hash);

            if(url.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                //Insecure connection
                return ResultCode.INSECURE_CONNECTION;

            }

            // Hostname checks use the task's own verifier when insecure connections are allowed
            if(context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                HostnameVerifier verifier = new AcceptAllHostnameVerifier(null);
                HttpsURLConnection sslConnection = (HttpsURLConnection)url.openConnection();
                sslConnection.setHostnameVerifier(verifier);
                connection = sslConnection;
            }
            else{
                connection = (HttpURLConnection)url.openConnection();
            }
            connection.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
            // On a retry, this asks the server not to keep the connection open, so the new attempt
            // does not reuse the connection that just failed.
            if(retryCount > 0) {
                connection.setRequestProperty("Connection", "close");
            }
            // The connect timeout is fixed in milliseconds here, while the read timeout comes from
            // resources.
            connection.setConnectTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");

            // The body length must equal the bytes written below, or the write fails instead of
            // being buffered or chunked.
            connection.setFixedLengthStreamingMode(toSend.length);

            connection.addRequestProperty("Authorization", authentication);
            connection.addRequestProperty("X-Device-ID",deviceID);

            connection.connect();
            stream = new BufferedOutputStream(connection.getOutputStream());
            stream.write(toSend);
            stream.flush();
            // The stream is closed and set to null here so the finally block does not close it a
            // second time.
            stream.close();
            stream = null;

            // A cancelled task returns a null code. AsyncTask then calls onCancelled instead of
            // onPostExecute, so the null never reaches the switch there.
            if(isCancelled()) {
                return null;
            }
            int response = connection.getResponseCode();
            // The connection is released and set to null before the switch, so the finally block
            // skips it.
            connection.disconnect();
            connection = null;
            AppUtils.log(context,"EditScheduleEntryDataTask", "Response Code: " + response);

            // Only 200 counts as success; any other status, such as 204, maps to FAILURE.
            switch (response) {
                case 401:
                    return ResultCode.AUTH_FAILURE;
                case 200:
                    return ResultCode.SUCCESS;
                case 426:
                    return ResultCode.UPGRADE_REQUIRED;
                default:
                    return ResultCode.FAILURE;

            }

        }
        catch(EOFException e) {
            // This handler must come before the IOException handler, because EOFException is a
            // subclass of IOException and would otherwise be caught there.
            AppUtils.log(context,"EditScheduleEntryDataTask", e.toString());
            // Retry on a dropped connection
            if(retryCount < maxRetries) {
                if(stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (IOException ee) {
                        AppUtils.log(context,"EditScheduleEntryDataTask",ee.toString());
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                connection = null;
                // Resources are released before recursing. When this frame's finally block runs
                // after the nested call returns, it finds both fields null.
                return putEntry(authentication,deviceID,retryCount + 1);
            }
            else {
                return ResultCode.EDIT_FAILURE;
            }

        }
        catch(IOException e) {
            // Any other I/O error, including a malformed URL or a timeout, fails at once with no
            // retry.
            AppUtils.log(context,"EditScheduleEntryDataTask", e.toString());
            return ResultCode.EDIT_FAILURE;
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ee) {
                    AppUtils.log(context, "EditScheduleEntryDataTask", ee.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected ScheduleChangeResponse doInBackground(Void... voids) {
        ScheduleChangeResponse response = new ScheduleChangeResponse(entry,entryKey);
        String user = AppUtils.getAuthToken(context);
        String deviceID = AppUtils.getDeviceId(context);
        ResultCode result;
        // A missing token or device ID is reported as an auth failure without checking the
        // network.
        if(user == null || deviceID == null) {
            result = ResultCode.AUTH_FAILURE;
        }
        else {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                result = putEntry(user,deviceID,0);
            }
            else {
                result = ResultCode.NETWORK_FAILURE;
            }
        }
        response.setResponseCode(result);
        return response;
    }

    @Override
    protected void onPostExecute(ScheduleChangeResponse response) {
        // If scheduling is disabled, nothing is applied and saveTask stays set.
        if (!isCancelled() && editor.schedulingEnabled) {
            editor.saveTask = null;
            editor.deleting = false;

            ResultCode code = response.getResponseCode();
            switch (code) {
                case SUCCESS:
                    // The labelled block finds the entry by schedule id and hash and replaces it
                    // in place. A match breaks out to the listener refresh below; falling out of
                    // both loops returns instead.
                    replaceEntry: {
                        for(Schedule schedule: editor.schedules) {
                            if(schedule.id.equals(response.scheduleName)) {
                                for(ScheduleEntry entry: schedule.entries) {
                                    if(entry.hash.equals(response.change.hash)) {
                                        // indexOf replaces the first element that equals the
                                        // matched entry.
                                        schedule.entries.set(schedule.entries.indexOf(entry),response.change);
                                        break replaceEntry;
                                    }
                                }
                            }
                        }
                        // No matching entry: listeners are not notified
                        return;
                    }
                    break;
                // An upgrade-required response is handled the same as an auth failure: pending
                // tasks are cancelled, a stale refresh is requested, and no listeners are
                // notified.
                case UPGRADE_REQUIRED: {
                    editor.cancelTasks();
                    editor.api.refreshStale();
                    return;
                }
                case AUTH_FAILURE: {
                    editor.cancelTasks();
                    editor.api.refreshStale();
                    return;
                }
                // Other codes show a toast and notify change listeners. Because default is the
                // last case, control then reaches the refresh notification.
                default: {
                    Toast.makeText(editor.context,code.getLocalizedName(editor.context),Toast.LENGTH_LONG).show();
                    editor.notifyChangeListeners(code);
                }
            }
            // Reached only after a successful replacement or through the default case.
            editor.notifyRefreshListeners();
        }
    }
}
