/*
 * Deletes one schedule on the server by its id in the background, then updates the owning
 * ScheduleManager on the main thread. doInBackground checks credentials and connectivity before
 * sendDelete issues the DELETE, which retries itself on EOFException. onPostExecute clears the
 * owner's loading flag, acts on the result's ordinal and notifies every clear listener. maxRetries
 * is static, so each construction overwrites one value shared by all instances.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleManager;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

public class DeleteScheduleDataTask extends AsyncTask<Void, Void, ApiResponse> {

  public static int maxRetries;

  public Schedule entry = null;

  public Context context = null;
  public ScheduleManager owner = null;
  public Resources resources = null;

  public DeleteScheduleDataTask(ScheduleManager owner, Schedule entry) {
    this.entry = entry;

    this.owner = owner;
    this.context = this.owner.context;
    this.resources = context.getResources();
    maxRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
  }

  /**
   * Only the status code is used and the body is never read. A 426 gives UPGRADE_REQUIRED and a
   * 401 gives AUTH_FAILURE; other non-200 codes and non-EOF I/O errors give FAILURE.
   */
  public final ResultCode sendDelete(String authToken, String deviceId, int attempt) {
    ResultCode status = ResultCode.FAILURE;
    HttpURLConnection con = null;
    HttpsURLConnection conSSL = null;
    int rc;
    String logTag = "DeleteScheduleDataTask";

    // Attempts count from 0, so with maxRetries 2 the request is tried at most three times.
    if (attempt > maxRetries) {
      return ResultCode.DELETE_FAILURE;
    }

    try {
      String id = entry.id;
      if (id == null) {
        return ResultCode.DELETE_FAILURE;
      }

      // The id is appended after formatting, so a template producing ".../schedules/" with id "42"
      // yields a URL ending "/schedules/42".
      URL url = new URL(String.format(
          resources.getString(StringRes.api_url_schedules),
          resources.getString(StringRes.api_url_host_name)) + id);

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
      if (attempt > 0) {
        con.setRequestProperty("Connection", "close");
      }
      con.setConnectTimeout(15000);
      con.setRequestMethod("DELETE");
      con.addRequestProperty("Authorization", authToken);
      con.addRequestProperty("X-Device-ID", deviceId);
      con.connect();

      if (isCancelled()) {
        return null; // Do nothing
      }

      rc = con.getResponseCode();
      // The connection is released right after the code is read, so the finally block has nothing
      // left to close.
      con.disconnect();
      con = null;

      if (rc != HttpURLConnection.HTTP_OK) {
        if (rc == 426) { // 426 is Upgrade Required
          status = ResultCode.UPGRADE_REQUIRED;
        } else if (rc == HttpURLConnection.HTTP_UNAUTHORIZED) {
          status = ResultCode.AUTH_FAILURE;
        }
        return status;
      } else {
        status = ResultCode.SUCCESS;
      }
    } catch (EOFException e) {
      AppUtils.log(context, logTag, e.toString());

      // Retries use the incremented attempt. An EOF on the final attempt returns DELETE_FAILURE
      // rather than FAILURE.
      if (attempt < maxRetries) {
        if (con != null) {
          con.disconnect();
          con = null;
        }
        return sendDelete(authToken, deviceId, ++attempt);
      }
      return ResultCode.DELETE_FAILURE;
    } catch (IOException e) {
      AppUtils.log(context, logTag, e.toString());
    } finally {
      if (con != null) {
        con.disconnect();
      }
    }
    return status;
  }

  @Override
  public ApiResponse doInBackground(Void... voids) {
    String authToken = AppUtils.getAuthToken(context);
    String deviceId = AppUtils.getDeviceId(context);
    // A DeleteScheduleResponse is built here so the cast in onPostExecute holds.
    ApiResponse response = new DeleteScheduleResponse();
    ResultCode result;

    if (authToken == null || deviceId == null) {
      result = ResultCode.AUTH_FAILURE;
    } else {
      ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) {
        result = sendDelete(authToken, deviceId, 0);
      } else {
        result = ResultCode.NETWORK_FAILURE;
      }
    }
    response.setResponseCode(result);
    return response;
  }

  @Override
  public void onPostExecute(ApiResponse r) {
    if (isCancelled() || !owner.schedulingEnabled) {
      return;
    }

    DeleteScheduleResponse response = (DeleteScheduleResponse) r;
    ResultCode responseCode = response.getResponseCode();
    // The loading flag is cleared for every outcome that gets past the cancellation guard.
    owner.loading = false;

    // Cases are ResultCode ordinals
    switch (responseCode.ordinal()) {
      case 1:
        break;
      // Ordinals 3 and 20 stop all of the owner's tasks and ask the API for a refresh; all other
      // ordinals except 1 mark the owner stale.
      case 3:
      case 20:
        owner.cancelTasks();
        owner.api.notifyRefresh();
        break;
      default:
        owner.api.markOwnerStale();
        break;
    }
    // Clear listeners run after every outcome, success or not.
    for (ScheduleManager.ClearListener listener : owner.clearListeners) {
      listener.onCleared();
    }
  }
}
