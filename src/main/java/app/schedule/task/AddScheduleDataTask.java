/*
 * Posts a new schedule name to the schedules API on a background thread and, on success, adds the
 * returned schedule to the shared ScheduleManager. doInBackground checks for an auth token, a
 * device ID and an active network, then calls postSchedule. postSchedule builds a one-field JSON
 * body, sends it as a POST and maps the HTTP status to a ResultCode, using parseScheduleHash to
 * pull the hash out of a 200 response into the ScheduleDataResult. onPostExecute runs on the UI
 * thread, updates the manager's schedule list or cancels its tasks, and passes the code to every
 * registered result listener. An EOFException during the request triggers a recursive retry on a
 * fresh connection.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HttpsURLConnection;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import org.json.JSONObject;
import org.json.JSONException;

/**
 * There are no input parameters or progress values; the single ScheduleDataResult carries the
 * name, the parsed hash and the response code from the background thread to onPostExecute.
 */
public class AddScheduleDataTask extends AsyncTask<Void, Void, ScheduleDataResult>
{

    /**
     * Shared manager whose context, schedule list, listeners, api and schedulingEnabled flag are
     * read or changed in onPostExecute.
     */
    public ScheduleManager schedule;
    public Context context;
    public Resources resources;
    public String scheduleName;
    public int maxRetries;

    /**
     * Context and resources are taken from the manager, so its context must be set before
     * construction; maxRetries is read once here and bounds the EOF retries in postSchedule.
     */
    public AddScheduleDataTask(ScheduleManager schedule, String scheduleName )
    {
        this.schedule = schedule;
        this.scheduleName = scheduleName;
        context = schedule.context;
        resources = context.getResources();
        maxRetries = resources.getInteger(
                IntegerResources.MAX_CONNECTION_RETRIES);
    }

    @Override
    public ScheduleDataResult doInBackground(Void... params)
    {
        // Both values are required; if either is null no request is made and the result is
        // AUTH_FAILURE.
        String authToken = AppUtils.getAuthToken(context);
        String deviceID = AppUtils.getDeviceId(context);
        ScheduleDataResult data;
        ResultCode result;

        data = new ScheduleDataResult( scheduleName);

        if (authToken != null && deviceID != null )
        {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so both the null check
            // and isConnected are needed before posting.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected())
            {
                // The retry count starts at 0; on a 200 response postSchedule fills
                // data.scheduleHash as a side effect.
                result = postSchedule(authToken, deviceID, data,0);
            }
            else
            {
                result = ResultCode.NETWORK_FAILURE;
            }
        }
        else
        {
            result = ResultCode.AUTH_FAILURE;
        }

        // The code is stored on the result object because AsyncTask hands only this one value to
        // onPostExecute.
        data.setResponseCode(result);
        return data;
    }

    @Override
    public void onPostExecute(ScheduleDataResult data)
    {
        boolean doCleanup;
        ScheduleDataResult result = data;
        ResultCode resultCode;

        // A task that was cancelled, or that finishes after scheduling was disabled, changes
        // nothing and notifies no listener.
        if (!isCancelled() && schedule.schedulingEnabled)
        {
            doCleanup = false;
            resultCode = result.getResponseCode();

            switch (resultCode)
            {

                case SUCCESS:
                    // The new entry pairs the hash parsed from the response with the name that was
                    // sent; the hash is null if the body lacked that field.
                    schedule.schedules.add(new Schedule(result.scheduleHash, result.scheduleName));
                    schedule.notifyRefreshListeners();

                    break;
                case LIMIT_REACHED:
                    doCleanup = true;
                    break;
                case EDIT_FAILURE:
                    doCleanup = true;
                    break;
                default:
                    break;
            }

            // A reached limit or an edit failure stops the manager's other tasks and asks its api
            // to refresh stale data.
            if (doCleanup)
            {
                schedule.cancelTasks();
                schedule.api.refreshStale();
            }

            // Listeners get the code for every outcome, failures included, after any list change
            // and cleanup.
            for (ScheduleManager.ResultListener l: schedule.resultListeners)
            {
                l.onResult(resultCode);
            }

        }

    }

    /**
     * Returns SUCCESS, LIMIT_REACHED, AUTH_FAILURE, UPGRADE_REQUIRED, INSECURE_CONNECTION,
     * EDIT_FAILURE or FAILURE. It returns null when the body cannot be built or the task is
     * cancelled before the response is read.
     */
    public final ResultCode postSchedule(
            String authToken, String deviceID, ScheduleDataResult data, int retryCount)
    {
        HttpURLConnection connection;
        HttpsURLConnection secureConnection;
        URL url;
        byte[] payload;
        // FAILURE is the fallback for any status not mapped below and for caught exceptions.
        ResultCode result = ResultCode.FAILURE;
        OutputStream os;
        InputStream is;
        JSONObject job;
        String payloadString;
        int responseCode;

        // Stops the recursion once the retry count passes the configured limit.
        if (retryCount > maxRetries)
        {
            return ResultCode.EDIT_FAILURE;
        }

        connection = null;
        secureConnection = null;
        is = null;
        os = null;
        payload = null;

        try
        {
            job = new JSONObject();

            // The body is a single-field object whose key comes from a string resource; for a
            // schedule named Weekly it maps that key to "Weekly".
            job.put(
                    resources.getString(StringRes.json_field_schedule_name), scheduleName);



            payloadString = job.toString();
        }
        catch (Resources.NotFoundException nfe)
        {
            Log.i("AddScheduleDataTask", nfe.toString());
            return null;
        }
        catch (JSONException je)
        {
            Log.i("AddScheduleDataTask", je.toString());
            return null;
        }
        catch (Exception e)
        {
            AppUtils.logError(context, "AddScheduleDataTask", e.toString());
            return result;
        }

        if (payloadString == null)
        {
            return ResultCode.EDIT_FAILURE;
        }

        try
        {
            // The fixed length below is taken from these encoded bytes rather than the string's
            // char count, so characters that encode to several bytes are counted correctly.
            payload = payloadString.getBytes();
            url = new URL(String.format(
                    resources.getString(StringRes.api_url_schedules),
                    resources.getString(StringRes.api_url_host_name)));

            // Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is set, and this
            // check happens before any connection is opened.
            if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(
                    BoolRes.ALLOW_INSECURE_CONNECTION))
            {
                result = ResultCode.INSECURE_CONNECTION;
                return result;
            }

            // Only when the flag is set does an https URL take this explicit path; every other
            // case uses the plain cast, which for an https URL still yields an HTTPS connection.
            if (context.getResources().getBoolean(
                    BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase(
                    "https"))
            {
                // Host names are checked by the platform's default verifier
                secureConnection = (HttpsURLConnection)url.openConnection();
                connection = secureConnection;
                secureConnection.setHostnameVerifier(
                        HttpsURLConnection.getDefaultHostnameVerifier());
            }
            else
            {
                connection = (HttpURLConnection)url.openConnection();
            }

            connection.setReadTimeout(context.getResources().getInteger(
                    IntegerResources.GENERAL_READ_TIMEOUT));

            if (retryCount > 0)
            {
                // retries do not reuse the connection
                connection.setRequestProperty("Connection", "close");
            }

            // The connect timeout is fixed at 15 seconds, while the read timeout comes from a
            // resource.
            connection.setConnectTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Streaming with a fixed length sends the body without buffering it, so the byte count
            // written below must match payload.length.
            connection.setFixedLengthStreamingMode(payload.length);
            connection.addRequestProperty("Authorization", authToken);
            connection.addRequestProperty("X-Device-ID", deviceID);

            connection.connect();

            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(payload);
            os.flush();
            // The stream is closed and nulled right after writing so the catch and finally blocks
            // do not close it again.
            os.close();
            os = null;

            // If the task was cancelled during the upload, the response is never read and null is
            // returned; finally then disconnects.
            if (!isCancelled())
            {
                responseCode = connection.getResponseCode();

                // only a successful response has a body to read; getInputStream() throws for error codes
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    is = connection.getInputStream();
                    data.scheduleHash = parseScheduleHash(is);
                    is.close();
                    is = null;
                }

                // Disconnecting before the switch and nulling the reference keeps the finally
                // block from disconnecting twice.
                connection.disconnect();
                connection = null;

                // For example, a 500 matches no case and leaves result at FAILURE.
                switch (responseCode)
                {

                    case HttpURLConnection.HTTP_OK:
                        result = ResultCode.SUCCESS;
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        result = ResultCode.LIMIT_REACHED;
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        result = ResultCode.AUTH_FAILURE;
                        break;
                    case 426:
                        result = ResultCode.UPGRADE_REQUIRED;
                        break;
                    default:
                        break;
                }

                return result;
            }
            else
            {
                return null;
            }

        }
        catch (EOFException eofe)
        {
            // Only an EOFException is retried. With maxRetries 2, attempts run with counts 0, 1
            // and 2, and an EOF on the third attempt returns FAILURE.
            AppUtils.logError(context, "AddScheduleDataTask", eofe.toString());

            if (retryCount < maxRetries)
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                        is = null;
                    }
                    catch (IOException ioe)
                    {
                        AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                    }
                }

                if (os != null)
                {
                    try
                    {
                        os.close();
                        os = null;
                    }
                    catch (IOException ioe)
                    {
                        AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                    }
                }

                // Everything is released before recursing, so the retry opens a new connection
                // with no stream left open.
                if (connection != null)
                {
                    connection.disconnect();
                    connection = null;
                }

                // The retry's result is returned as is; this frame's finally then finds every
                // reference already null.
                return postSchedule(authToken, deviceID, data, retryCount + 1);
            }
            else
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ioe)
                    {
                        AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                    }

                    is = null;
                }

                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException ioe)
                    {
                        AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                    }

                    os = null;
                }

                if (connection != null)
                {
                    connection.disconnect();
                    connection = null;
                }

                // Out of retries, result is still FAILURE, because it is only reassigned after a
                // response has been read.
                return result;
            }

        }
        catch (Exception e)
        {
            // Any other exception, such as a read timeout or a ParseException from the response
            // body, is logged and returns FAILURE without a retry.
            AppUtils.logError(context, "AddScheduleDataTask", e.toString());

            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ioe)
                {
                    AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                }

                is = null;
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ioe)
                {
                    AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                }

                os = null;
            }

            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }

            return result;
        }
        finally
        {

            // This block runs after every return above. The branches have already nulled what they
            // closed, so it only releases what an early return left open, such as the connection
            // after a cancelled request.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ioe)
                {
                    AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                }

                is = null;
            }

            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ioe)
                {
                    AppUtils.logError(context, "AddScheduleDataTask", ioe.toString());
                }

                os = null;
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

    }

    /**
     * Reads one JSON object and returns the string value of the field named by the schedule-hash
     * resource, or null if that field is absent or null; other fields are skipped whatever their
     * type.
     */
    public final String parseScheduleHash(InputStream in) throws IOException, ParseException
    {
        JsonReader reader = null;
        String s;
        String foundVal;
        String fieldName;
        JsonToken token;

        try
        {
            reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            token = reader.peek();
            foundVal = null;

            if (token == JsonToken.BEGIN_OBJECT)
            {
                reader.beginObject();

                // If the key appears more than once, the last non-null value wins.
                while (reader.hasNext())
                {
                    fieldName = reader.nextName();
                    token = reader.peek();

                    // Null values are skipped before the name check because nextString would throw
                    // on a JSON null.
                    if (token == JsonToken.NULL)
                    {
                        reader.skipValue();
                        continue;
                    }

                    if (fieldName.equals(resources.getString(
                            StringRes.json_field_schedule_hash)))
                    {
                        s = reader.nextString();
                        foundVal = s;
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }
            else
            {
                // A top-level value that is not an object, such as an array, is rejected; offset 0
                // marks the start of the body.
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

        }
        finally
        {
            // Closing the reader also closes the InputStreamReader and the response stream; a
            // failure to close is logged only when it has a message.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    if (e.getMessage() != null)
                    {
                        AppUtils.logError(context, "AddScheduleDataTask", e.getMessage());
                    }
                }
            }
        }

        return foundVal;
    }

}
