/*
 * Sends a schedule rename to the server on a background thread and applies the outcome to a
 * ScheduleManager on the UI thread. doInBackground checks for a stored API key, a device ID and an
 * active network. It then calls sendEditRequest, which builds a JSON body holding the new name and
 * PUTs it to the schedule's URL, calling itself again after an EOFException. The resulting
 * ResultCode travels in a ScheduleEntryResult to onPostExecute. That method clears the manager's
 * saveTask and syncing state, then swaps the renamed schedule into the list, triggers an auth
 * refresh or shows a toast.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleManager;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;
import org.json.JSONObject;

public class EditScheduleTask extends AsyncTask<Void, Void, ApiResponse> {

    public ScheduleManager scheduleView;
    public Schedule schedule;
    public String scheduleName;
    public Context context;
    /**
     * Static, so each new task overwrites the one limit that all instances share; the constructor
     * reads it from resources.
     */
    public static int maxRetries;
    public Resources resources;

    public EditScheduleTask(ScheduleManager scheduleView, Schedule schedule, String scheduleName) {
        this.scheduleView = scheduleView;
        this.schedule = schedule;
        this.scheduleName = scheduleName;
        this.context = scheduleView.context;
        resources = context.getResources();
        maxRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
    }

    @Override
    public ApiResponse doInBackground(Void... params) {
        // The result is built up front so the name and schedule reach onPostExecute whatever code
        // is set. A missing API key or device ID gives AUTH_FAILURE and no connected network gives
        // NETWORK_FAILURE; only otherwise is a request made, starting with zero retries.
        ApiResponse response = new ScheduleEntryResult(scheduleName, schedule);

        String apiKey = AppUtils.getApiKey(context);
        String deviceId = AppUtils.getDeviceId(context);
        if (apiKey != null && deviceId != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            if (isConnected) {
                // sendEditRequest returns null only when the task was cancelled, and onPostExecute
                // returns before reading the code in that case.
                response.setResponseCode(sendEditRequest(apiKey, deviceId, 0));
            } else {
                response.setResponseCode(ResultCode.NETWORK_FAILURE);
            }
        } else {
            response.setResponseCode(ResultCode.AUTH_FAILURE);
        }

        return response;
    }

    /**
     * Returns SUCCESS on HTTP 200, AUTH_FAILURE on 401, UPGRADE_REQUIRED on 426, and FAILURE for
     * other statuses or a JSON error. Returns INSECURE_CONNECTION for a disallowed plain-http URL,
     * and EDIT_FAILURE on I/O errors or when retries run out. With maxRetries 2, an EOF at retries
     * 0 or 1 recurses, while an EOF at retries 2 falls through to EDIT_FAILURE, so at most three
     * attempts are made.
     */
    public final ResultCode sendEditRequest(String apiKey, String deviceId,
                                            int retries) {
        ResultCode code = ResultCode.FAILURE;

        // Guards the recursion; the retry path only recurses while retries is below maxRetries.
        if (retries > maxRetries) {
            return ResultCode.EDIT_FAILURE;
        }
        HttpURLConnection client = null;
        OutputStream outputStream = null;

        try {
            String jsonData = null;

            try {
                JSONObject json = new JSONObject();
                json.put(resources.getString(StringRes
                                .json_field_schedule_name),
                        scheduleName);
                jsonData = json.toString();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    AppUtils.log(context, "EditScheduleDataTask", e.getMessage
                            ());
                }
                return code;
            }

            AppUtils.log(context, "EditScheduleDataTask", jsonData);

            if (jsonData == null) {
                return ResultCode.EDIT_FAILURE;
            }

            byte[] jsonDataBytes = jsonData.getBytes();

            // The schedules URL template is filled with the host name, and the schedule id is
            // appended to the end.
            URL url = new URL(String.format(resources.getString(
                    StringRes.api_url_schedules), resources.getString
                    (StringRes.api_url_host_name)) + schedule.id);

            // Plain http is refused unless the ALLOW_INSECURE_CONNECTION resource is true.
            if (url.getProtocol().equalsIgnoreCase("http")) {
                if (!resources.getBoolean(BoolRes
                        .ALLOW_INSECURE_CONNECTION)) {
                    return ResultCode.INSECURE_CONNECTION;
                }
            }

            // When insecure connections are allowed, HTTPS hostnames use the default verifier
            if (context.getResources().getBoolean(BoolRes
                    .ALLOW_INSECURE_CONNECTION)) {
                if (url.getProtocol().equalsIgnoreCase("https")) {
                    HostnameVerifier hostnameVerifier = new
                            HostnameVerifier() {
                                public boolean verify(String host,
                                                      SSLSession
                                                              session) {
                                    return HttpsURLConnection
                                            .getDefaultHostnameVerifier()
                                            .verify(host, session);
                                }
                            };
                    HttpsURLConnection newClient = (HttpsURLConnection)
                            url.openConnection();
                    newClient.setHostnameVerifier(hostnameVerifier);
                    client = newClient;
                }
            }

            // Reached when insecure connections are disallowed or the URL is not https, so a plain
            // openConnection result is used.
            if (client == null) {
                client = (HttpURLConnection) url.openConnection();
            }

            client.setReadTimeout(context.getResources().getInteger
                    (IntegerResources.GENERAL_READ_TIMEOUT));
            // On retries, the Connection: close header asks the server not to keep this connection
            // alive after the response.
            if (retries > 0)
                client.setRequestProperty("Connection", "close");
            client.setConnectTimeout(15000);
            client.setDoOutput(true);
            client.setRequestMethod("PUT");
            // The body length is fixed to the byte count, so exactly jsonDataBytes must be written
            // before the response is read.
            client.setFixedLengthStreamingMode(jsonDataBytes.length);
            client.addRequestProperty("Authorization", apiKey);
            client.addRequestProperty("X-Device-ID", deviceId);
            client.connect();
            outputStream = new BufferedOutputStream(client.getOutputStream());
            outputStream.write(jsonDataBytes);
            outputStream.flush();
            outputStream.close();
            // Nulling after close keeps the catch and finally blocks from closing the stream a
            // second time.
            outputStream = null;
            // Cancellation is only checked once the body is sent; a cancelled task skips reading
            // the status.
            if (isCancelled()) {
                client.disconnect();
                return null;
            }

            int responseCode = client.getResponseCode();
            client.disconnect();

            AppUtils.log(context, "EditScheduleDataTask", "Response Code: " +
                    responseCode);

            // Any other non-200 status keeps the initial FAILURE code.
            if (responseCode != 200) {
                if (responseCode == 401) {
                    code = ResultCode.AUTH_FAILURE;
                } else if (responseCode == 426) {
                    code = ResultCode.UPGRADE_REQUIRED;
                }
                return code;
            }

            return ResultCode.SUCCESS;
        } catch (EOFException e) {
            AppUtils.log(context, "EditScheduleDataTask", e.toString());
            // A dropped connection is retried until the retry limit is reached
            if (retries < maxRetries) {
                // Both resources are released before recursing and nulled, so this frame's finally
                // block does not touch them again.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        outputStream = null;
                    } catch (IOException e1) {
                        AppUtils.log(context, "EditScheduleDataTask", e1.toString
                                ());
                    }
                }
                if (client != null) {
                    client.disconnect();
                    client = null;
                }
                ResultCode result = sendEditRequest(apiKey, deviceId,
                        retries + 1);
                return result;
            }
        } catch (IOException e) {
            AppUtils.log(context, "EditScheduleDataTask", e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppUtils.log(context, "EditScheduleDataTask", e.toString());
                }
            }
            if (client != null) {
                client.disconnect();
            }
        }
        // Reached after a non-EOF IOException, or after an EOF with no retries left.
        return ResultCode.EDIT_FAILURE;
    }

    @Override
    public void onPostExecute(ApiResponse result) {
        // When cancelled or when scheduling is disabled, nothing is touched, including saveTask
        // and syncing.
        if (isCancelled() || !scheduleView.schedulingEnabled) {
            return;
        }

        scheduleView.saveTask = null;
        scheduleView.syncing = false;
        // The cast holds because doInBackground always builds a ScheduleEntryResult.
        ScheduleEntryResult success = (ScheduleEntryResult) result;
        ResultCode resultCode = success.getResponseCode();

        switch (resultCode) {
            case SUCCESS:
                Schedule updatedSchedule = success.schedule;
                updatedSchedule.name = success.entryName;

                // The first schedule with the same id is replaced in place. set does not change
                // the list's structure, and the method returns at once, so iteration never
                // continues after the change.
                for (Schedule schedule : scheduleView.schedules) {
                    if (schedule.id.equals(updatedSchedule.id)) {
                        int index = scheduleView.schedules.indexOf(schedule);
                        scheduleView.schedules.set(index, updatedSchedule);
                        scheduleView.notifyRefreshListeners();
                        return;
                    }
                }

                AppUtils.log(scheduleView.context, "ScheduleModel", "Couldn't find " +
                        "schedule in list: " + updatedSchedule.id);
                // If the id is not in the list, the whole list is fetched again.
                scheduleView.fetchSchedules();
                break;
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                // Auth and version errors stop pending tasks and let the api refresh its state
                // instead of showing a toast.
                scheduleView.cancelTasks();
                scheduleView.api.notifyRefresh();
                break;
            default:
                // Other codes are shown with their localized name and passed to change listeners
                // before a refresh.
                Toast.makeText(scheduleView.context, resultCode.getLocalizedName
                        (scheduleView.context), Toast.LENGTH_LONG).show();
                scheduleView.notifyChangeListeners(resultCode);
                scheduleView.notifyRefreshListeners();
                break;
        }
    }
}
