/*
 * Uploads one schedule entry to the server in the background, then folds the result into the
 * owning ScheduleManager on the main thread. doInBackground checks credentials and connectivity
 * and calls postEntry. postEntry POSTs the entry's JSON and retries itself on EOFException.
 * readEntryHash copies the hash from the reply into the response object. onPostExecute switches on
 * the result's ordinal to add the entry, cancel and refresh, or mark the owner stale, then
 * notifies refresh listeners. The context, resources and retry limit are taken from the owner in
 * the constructor, so the owner needs its context before the task is built.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HttpsURLConnection;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

/**
 * The result type is an UpdateScheduleDataTask, used only as a holder for the entry, the schedule
 * id and the result code.
 */
public class AddScheduleEntryDataTask extends AsyncTask<Void, Void, UpdateScheduleDataTask> {

  /**
   * Attempts count from 0 and a retry happens only while attempt < maxRetries, so there are at
   * most maxRetries + 1 tries; with 2, attempts 0, 1 and 2 run.
   */
  public int maxRetries;
  public ScheduleEntry scheduleStore;
  public String scheduleId;

  public Context context;
  public ScheduleManager owner;
  public Resources resources;

  public AddScheduleEntryDataTask(ScheduleManager owner, ScheduleEntry scheduleStore,
      String scheduleId) {
    this.owner = owner;
    this.scheduleStore = scheduleStore;
    this.scheduleId = scheduleId;
    this.context = this.owner.context;
    this.resources = context.getResources();
    this.maxRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
  }

  /**
   * Returns EDIT_FAILURE when out of attempts or when the entry gives no JSON. It returns
   * INSECURE_CONNECTION for refused plain http, a mapped code for a non-200 reply, and SUCCESS
   * once the hash is stored; any other exception leaves FAILURE.
   */
  public final ResultCode postEntry(String authToken, String deviceId,
      UpdateScheduleDataTask response, int attempt) {

    ResultCode status = ResultCode.FAILURE;
    InputStream inStream;
    BufferedOutputStream wr = null;
    HttpURLConnection con = null;
    HttpsURLConnection conSSL = null;
    int rc;
    String logTag = "AddScheduleEntryDataTask";

    if (attempt > maxRetries) {
      return ResultCode.EDIT_FAILURE;
    }
    try {
      String json = scheduleStore.toJson(context, scheduleId);
      if (json == null) {
        return ResultCode.EDIT_FAILURE;
      }
      // The body length is taken in bytes, because setFixedLengthStreamingMode needs the exact
      // byte count, not the character count.
      byte[] data = json.getBytes();

      // The host name is formatted into the entries URL template from resources.
      URL url = new URL(String.format(
          resources.getString(StringRes.api_url_entries),
          resources.getString(StringRes.api_url_host_name)));

      // A plain http URL is refused unless the resource flag allows insecure connections.
      if (url.getProtocol().equalsIgnoreCase("http") &&
          !context.getResources()
              .getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
        return ResultCode.INSECURE_CONNECTION;
      }

      if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) &&
          url.getProtocol().equalsIgnoreCase("https")) {

        conSSL = (HttpsURLConnection) url.openConnection();
        con = conSSL;
      } else {
        con = (HttpURLConnection) url.openConnection();
      }

      con.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
      // On a retry the request asks for the connection to be closed after use instead of being
      // kept alive for reuse.
      if (attempt > 0) {
        con.setRequestProperty("Connection", "close");
      }
      con.setConnectTimeout(15000);
      con.setDoOutput(true);
      con.setRequestMethod("POST");
      // This must be set before connect; writing more or fewer bytes than data.length would fail
      // the request.
      con.setFixedLengthStreamingMode(data.length);
      con.addRequestProperty("Authorization", authToken);
      con.addRequestProperty("X-Device-ID", deviceId);
      con.connect();
      wr = new BufferedOutputStream(con.getOutputStream());
      wr.write(data);
      wr.flush();
      wr.close();
      // The writer is cleared here so the catch and finally blocks do not close it a second time.
      wr = null;

      // The check comes after the upload; a cancelled task returns null, and AsyncTask then skips
      // onPostExecute.
      if (isCancelled()) {
        return null; // Do nothing
      }

      rc = con.getResponseCode();
      AppUtils.log(context, logTag, "RC: " + rc);
      // 403 maps to LIMIT_REACHED, 426 to UPGRADE_REQUIRED and 401 to AUTH_FAILURE; any other
      // non-200 code keeps FAILURE.
      if (rc != HttpURLConnection.HTTP_OK) {
        if (rc == HttpURLConnection.HTTP_FORBIDDEN) {
          status = ResultCode.LIMIT_REACHED;
        } else if (rc == 426) { // 426 is Upgrade Required
          status = ResultCode.UPGRADE_REQUIRED;
        } else if (rc == HttpURLConnection.HTTP_UNAUTHORIZED) {
          status = ResultCode.AUTH_FAILURE;
        }
        return status;
      }

      inStream = con.getInputStream();
      // The hash is set on the same entry that onPostExecute later adds to the matching schedules.
      response.scheduleItem.hash = readEntryHash(inStream);
      con.disconnect();
      con = null;
      status = ResultCode.SUCCESS;
    } catch (EOFException e) {
      AppUtils.log(context, logTag, e.toString());
      if (attempt < maxRetries) {
        if (wr != null) {
          try {
            wr.close();
            wr = null;
          } catch (IOException ex) {
            AppUtils.log(context, logTag, ex.toString());
          }
        }
        if (con != null) {
          con.disconnect();
          con = null;
        }
        return postEntry(authToken, deviceId, response, attempt + 1);
      }
    } catch (Exception e) {
      AppUtils.log(context, logTag, e.toString());
    } finally {
      if (wr != null) {
        try {
          wr.close();
        } catch (IOException e) {
          AppUtils.log(context, logTag, e.toString());
        }
      }
      if (con != null) {
        con.disconnect();
      }
    }

    return status;
  }

  @Override
  public UpdateScheduleDataTask doInBackground(Void... voids) {
    String authToken = AppUtils.getAuthToken(context);
    String deviceId = AppUtils.getDeviceId(context);
    UpdateScheduleDataTask response = new UpdateScheduleDataTask(scheduleStore, scheduleId);
    ResultCode result;

    if (authToken == null || deviceId == null) {
      result = ResultCode.AUTH_FAILURE;
    } else {
      ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) {
        result = postEntry(authToken, deviceId, response, 0);
      } else {
        result = ResultCode.NETWORK_FAILURE;
      }
    }
    response.setResponseCode(result);
    return response;
  }

  @Override
  public void onPostExecute(UpdateScheduleDataTask response) {
    // When cancelled or scheduling is off, nothing is changed and no listener is notified.
    if (isCancelled() || !owner.schedulingEnabled) {
      return;
    }

    // Cases are ResultCode ordinals
    switch (response.getResponseCode().ordinal()) {
      // The entry is added to every schedule whose id equals the response's scheduleName, so
      // duplicate ids each get a copy.
      case 1:
        for (Schedule schedule : owner.schedules) {
          if (schedule.id.equals(response.scheduleName)) {
            schedule.entries.add(response.scheduleItem);
          }
        }
        break;
      // Ordinals 3 and 20 stop all of the owner's tasks and ask the API for a refresh.
      case 3:
      case 20:
        owner.cancelTasks();
        owner.api.notifyRefresh();
        break;
      default:
        owner.api.markOwnerStale();
        break;
    }
    owner.notifyRefreshListeners();
  }

  /**
   * Expects a top-level JSON object and returns the string under the field name held in resources.
   * Null values are skipped; if the field is absent the result is null, and if it repeats the last
   * value wins. Any other top-level token throws ParseException at offset 0.
   */
  public final String readEntryHash(InputStream inStream) throws IOException, ParseException {
    String hash = null;
    JsonReader in = new JsonReader(new InputStreamReader(inStream, "UTF-8"));
    try {
      if (in.peek() == JsonToken.BEGIN_OBJECT) {
        in.beginObject();
        while (in.hasNext()) {
          String attrName = in.nextName();
          if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            continue;
          }
          if (attrName.equals(resources.getString(StringRes.json_field_schedule_entry_hash))) {
            hash = in.nextString();
          } else {
            in.skipValue();
          }
        }
        in.endObject();
      } else {
        throw new ParseException("Token is not BEGIN_OBJECT", 0);
      }
    } finally {
      try {
        // Closing the reader also closes the response stream; close errors are logged only when
        // they carry a message.
        in.close();
      } catch (Exception e) {
        if (e.getMessage() != null) {
          AppUtils.log(context, "AddScheduleEntryDataTask", e.getMessage());
        }
      }
    }

    return hash;
  }
}
