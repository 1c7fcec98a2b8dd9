/*
 * Downloads the list of schedules from the server on a background thread and hands the outcome to
 * the owning ScheduleManager on the UI thread. doInBackground checks for credentials and a
 * connected network, then sends an authenticated GET and maps the HTTP status to a ResultCode. On
 * status 200 it streams the body through parseScheduleList, which calls parseSchedule once per
 * array element to build Schedule objects with their entries. onPostExecute then updates the
 * manager's schedules, clears its fetchTask reference and notifies listeners according to that
 * code.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;


import app.camera.config.CameraSessionController;
import app.camera.config.StateNotifier;
import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleEntryList;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

/**
 * Runs with no input and no progress values; the EntryTaskResult carries both the parsed schedules
 * and the ResultCode from doInBackground to onPostExecute.
 */
public class ScheduleDataTask extends AsyncTask<Void, Integer, EntryTaskResult>
{
    public ScheduleManager manager = null;
    public Context context = null;
    public Resources resources = null;

    /**
     * Context and Resources are taken from the manager once, so every JSON field name and API
     * setting below is looked up through that manager's context.
     */
    public ScheduleDataTask(ScheduleManager m)
    {
        manager = m;
        context = m.context;
        resources = context.getResources();
    }

    /**
     * Reads one schedule object from the reader's current position and leaves the reader just past
     * its closing brace, so the caller can keep iterating the enclosing array. Field names are
     * compared against string resources, fields with a JSON null value are skipped so their
     * defaults stay, and unknown fields are skipped.
     */
    public final Schedule parseSchedule(JsonReader jsonReader) throws IOException, ParseException
    {
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT)
        {
            throw new ParseException("Token is not BEGIN_OBJECT", 0);
        }
        jsonReader.beginObject();

        String hash = null;
        String name = null;

        ScheduleEntryList list = null;

        while (jsonReader.hasNext())
        {
            // field_name is reused for the inner entry fields below; it is reassigned before every
            // comparison, so the sharing has no effect on the outer loop.
            String field_name = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NULL)
            {
                jsonReader.skipValue();
                continue;
            }

            if (field_name.equals(resources.getString(StringRes.json_field_schedule_hash)))
            {
                hash = jsonReader.nextString();
            }
            else if (field_name.equals(resources.getString(StringRes.json_field_schedule_name)))
            {
                name = jsonReader.nextString();
            }
            else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entries)))
            {
                // A fresh list is made each time this field appears, so if the entries field is
                // repeated only the last array is kept.
                list = new ScheduleEntryList();
                if (jsonReader.peek() != JsonToken.BEGIN_ARRAY)
                {
                    throw new ParseException("Token is not BEGIN_ARRAY", 0);
                }
                jsonReader.beginArray();
                while (jsonReader.hasNext())
                {
                    // Per-entry defaults: an entry that sends no day or time fields ends up on no
                    // days, not all-day, at 0:00 to 0:00.
                    String entry_hash = null;
                    boolean all_day = false;
                    boolean[] days_of_week = new boolean[7];
                    Integer start_hour = 0;
                    Integer start_minute = 0;
                    Integer end_hour = 0;
                    Integer end_minute = 0;

                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT)
                    {
                        throw new ParseException("Token is not BEGIN_OBJECT", 0);
                    }
                    jsonReader.beginObject();
                    while (jsonReader.hasNext())
                    {
                        field_name = jsonReader.nextName();
                        if (jsonReader.peek() == JsonToken.NULL)
                        {
                            jsonReader.skipValue();
                            continue;
                        }

                        if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_hash)))
                        {
                            entry_hash = jsonReader.nextString();
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_all_day)))
                        {
                            // The value is read as text and only "1" (case-insensitive) counts as
                            // true, so "0" or "yes" both give false.
                            all_day = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }

                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_sun)))
                        {
                            // days_of_week is indexed from Sunday at 0 to Saturday at 6.
                            days_of_week[0] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_mon)))
                        {
                            days_of_week[1] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_tue)))
                        {
                            days_of_week[2] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_wed)))
                        {
                            days_of_week[3] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_thu)))
                        {
                            days_of_week[4] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_fri)))
                        {
                            days_of_week[5] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_sat)))
                        {
                            days_of_week[6] = jsonReader.nextString().equalsIgnoreCase("1") ? true : false;
                        }

                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_start_hour)))
                        {
                            // Times are read as JSON numbers; they are range-checked later only
                            // through the entry's setters and the minute test below.
                            start_hour = jsonReader.nextInt();
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_start_minute)))
                        {
                            start_minute = jsonReader.nextInt();
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_end_hour)))
                        {
                            end_hour = jsonReader.nextInt();
                        }
                        else if (field_name.equals(resources.getString(StringRes.json_field_schedule_entry_end_minute)))
                        {
                            end_minute = jsonReader.nextInt();
                        }
                        else
                        {
                            // Skipping the value of an unrecognised field keeps the reader aligned
                            // on the next name.
                            jsonReader.skipValue();
                        }
                    }

                    jsonReader.endObject();

                    // Entries without a non-empty hash are consumed from the stream but not added
                    // to the list.
                    if ((entry_hash != null) && (entry_hash.length() > 0))
                    {
                        ScheduleEntry entry = new ScheduleEntry();
                        entry.hash = entry_hash;
                        // Days are copied only when the entry's own array has exactly seven slots;
                        // otherwise it keeps its defaults.
                        if (7 == entry.daysOfWeek.length)
                        {
                            for (int i = 0; i < 7; i++)
                            {
                                entry.daysOfWeek[i] = days_of_week[i];
                            }
                        }
                        entry.allDay = all_day;
                        // For all-day entries the hour and minute values are read but never
                        // applied to the entry.
                        if (!all_day)
                        {
                            entry.setStartHour(start_hour);
                            // only full and half hours are accepted as minutes
                            if ((start_minute == 0) || (start_minute == 30))
                            {
                                // A minute of, say, 15 fails this test, so the entry keeps
                                // whatever startMinute it was constructed with.
                                entry.startMinute = start_minute;
                            }
                            entry.setEndHour(end_hour);
                            if ((end_minute == 0) || (end_minute == 30))
                            {
                                entry.endMinute = end_minute;
                            }
                        }

                        list.add(entry);
                    }
                }
                jsonReader.endArray();
            }
            else
            {
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();

        // A schedule without a hash yields null, which parseScheduleList drops rather than adding.
        if (hash == null)
        {
            return null;
        }

        Schedule schedule = new Schedule(hash, name);

        // With no entries field, the schedule keeps the entries value set by its constructor.
        if (list != null)
        {
            schedule.entries = list;
        }

        return schedule;
    }

    /**
     * Expects the stream to hold a top-level JSON array of schedule objects and appends each
     * parsed schedule to result.entry, so that list must already exist. A ParseException or
     * IOException escapes to the caller after the reader is closed.
     */
    public final void parseScheduleList(InputStream in, EntryTaskResult result) throws IOException, ParseException
    {
        // The body is decoded as UTF-8 regardless of any charset the server sends.
        final JsonReader jsonReader = new JsonReader(new InputStreamReader(in, "UTF-8"));

        ArrayList<Schedule> list = result.entry;

        try
        {
            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY)
            {
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }
            jsonReader.beginArray();
            while (jsonReader.hasNext())
            {
                Schedule s = parseSchedule(jsonReader);
                if (s != null)
                {
                    list.add(s);
                }
            }
            jsonReader.endArray();
        }
        finally
        {
            // Closing the JsonReader also closes the wrapped InputStreamReader and stream; a
            // failure here is only logged so it cannot replace an exception already thrown from
            // the try block.
            try
            {
                jsonReader.close();
            }
            catch (IOException e)
            {
                if (null != e.getMessage())
                {
                    AppUtils.log(context, "GetScheduleDataTask", e.getMessage());
                }
            }
        }
    }

    /**
     * AsyncTask calls this on the UI thread only when the task was not cancelled, so the null that
     * doInBackground returns after a cancellation never reaches result.getResponseCode here.
     */
    @Override
    public void onPostExecute(EntryTaskResult result)
    {
        if (!isCancelled())
        {
            // Clearing fetchTask lets the manager start a new fetch once this one has finished.
            manager.fetchTask = null;
            ResultCode rc = result.getResponseCode();
            switch (rc)
            {
                case SUCCESS:
                    // The manager takes the result's list object itself as its schedules and is
                    // marked initialized only on success.
                    manager.schedules = result.entry;
                    manager.initialized = true;
                    manager.notifyRefreshListeners();
                    break;
                // Both codes drop the cached schedules and ask the API object to refresh instead
                // of reporting the code to change listeners.
                case AUTH_FAILURE:
                case UPGRADE_REQUIRED:
                    manager.schedules.clear();
                    manager.api.notifyRefresh();
                    break;
                default:
                    manager.notifyChangeListeners(rc);
                    break;
            }

            // These steps run for every result code, so session listeners hear of a schedule
            // refresh even after a failure.
            manager.api.ownerStale = false;
            CameraSessionController.RefreshKind rk = CameraSessionController.RefreshKind.SCHEDULE;
            manager.api.sessionListeners.forEachLive(new StateNotifier(
                    manager.api, rk));
            // Idle is signalled only when the API reports no other pending work.
            if (!manager.api.hasPendingWork())
            {
                manager.api.notifyIdle();
            }

        }
    }

    /**
     * Resolves the ResultCode in stages: rc starts as AUTH_FAILURE and is left there when the auth
     * token or device id is missing, becomes NETWORK_FAILURE once both exist, and is returned as
     * is when no network is connected. Once a request is attempted, every outcome returns from
     * inside the try, catch or switch.
     */
    @Override
    public EntryTaskResult doInBackground(Void... params)
    {
        ResultCode rc = ResultCode.AUTH_FAILURE;
        ResultCode rc_on_fail = ResultCode.REFRESH_FAILURE;
        String auth_token = AppUtils.getAuthToken(context);
        String device_id = AppUtils.getDeviceId(context);
        EntryTaskResult result = new EntryTaskResult();
        if ((auth_token != null) && (device_id != null))
        {
            rc = ResultCode.NETWORK_FAILURE;
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if ((info != null) && info.isConnected())
            {
                InputStream in = null;
                HttpURLConnection connection = null;
                try
                {
                    // The schedules URL resource is a format string that receives the host name
                    // resource as its argument.
                    String url_str = String.format(resources.getString(StringRes.api_url_schedules), resources.getString(StringRes.api_url_host_name));

                    URL url = new URL(url_str);
                    // A plain http URL is refused with INSECURE_CONNECTION unless the
                    // ALLOW_INSECURE_CONNECTION resource is true.
                    if (url.getProtocol().equalsIgnoreCase("http"))
                    {
                        if (!context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))
                        {
                            result.setResponseCode(ResultCode.INSECURE_CONNECTION);
                            return result;
                        }
                    }

                    connection = (HttpURLConnection) url.openConnection();

                    connection.setReadTimeout(context.getResources().getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT));
                    // The connect timeout is fixed at 15000 ms (15 seconds), while the read
                    // timeout comes from an integer resource.
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("Authorization", auth_token);
                    connection.addRequestProperty("X-Device-ID", device_id);
                    connection.connect();

                    // A cancellation during connect stops here and returns null without reading
                    // the body.
                    if (isCancelled())
                    {
                        return null;
                    }

                    int response_code = connection.getResponseCode();

                    // Only 200 goes on to parsing; 401 maps to AUTH_FAILURE, 426 to
                    // UPGRADE_REQUIRED, and any other status, such as 500, to REFRESH_FAILURE.
                    switch (response_code)
                    {
                        case 200:
                            break;
                        case 401:
                            result.setResponseCode(ResultCode.AUTH_FAILURE);
                            return result;
                        case 426:
                            result.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                            return result;
                        default:
                            result.setResponseCode(rc_on_fail);
                            return result;
                    }

                    in = connection.getInputStream();
                    parseScheduleList(in, result);
                    // Setting connection to null after disconnecting keeps the finally block from
                    // disconnecting a second time.
                    connection.disconnect();
                    connection = null;
                    result.setResponseCode(ResultCode.SUCCESS);
                    return result;
                }
                catch (Exception e)
                {
                    AppUtils.log(context, "GetScheduleDataTask", e.toString());
                    result.setResponseCode(rc_on_fail);
                    return result;
                }
                finally
                {
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException e)
                        {
                            AppUtils.log(context, "GetScheduleDataTask", e.toString());
                            // Because result is the same object being returned, a failure closing
                            // the stream turns even a SUCCESS result into REFRESH_FAILURE.
                            result.setResponseCode(rc_on_fail);
                        }
                    }
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }
        // Reached only when no request was made, giving AUTH_FAILURE without credentials or
        // NETWORK_FAILURE without a connected network.
        result.setResponseCode(rc);
        return result;
    }

}
