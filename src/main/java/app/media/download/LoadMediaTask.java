/*
 * Looks up, off the main thread, where one media item on edge storage can be fetched, then reports
 * the outcome to the timeline manager. doInBackground sends one authorized GET and, on an OK
 * reply, stores url, token, path and ready in this task's fields. onPostExecute reads those fields
 * on the main thread, clears the manager's mediaTask if it still points here, and calls every
 * registered listener. A cancelled task reports nothing.
 */
package app.media.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import app.camera.settings2.CameraItem;
import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.StringRes;

import com.fenvotor.android.model.media.MediaItem;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Resolves where a recording kept on the camera's edge storage (SD card or NAS) can be played or
 * downloaded. The cloud answers the storage query with action "playback" for the item's media id
 * with {url, token, path, ready}; every media listener of the manager then hears onUrlResolved,
 * on failure with the result code and no url.
 */
public class LoadMediaTask extends AsyncTask<String, Void, ResultCode> {

    public TimelineMediaManager manager;
    public MediaItem item;
    public int requestTag;
    public CameraItem camera;
    /**
     * Filled only by a parsed OK reply; on other outcomes url stays null and ready stays false.
     */
    public String url = null;
    public String token = null;
    public String path = null;
    public boolean ready = false;

    public LoadMediaTask(TimelineMediaManager manager, MediaItem item, int requestTag, CameraItem camera) {
        this.manager = manager;
        this.item = item;
        this.requestTag = requestTag;
        this.camera = camera;
    }

    @Override
    public ResultCode doInBackground(String... params) {
        Context context = manager.context;
        Resources res = context.getResources();
        String authToken = AppUtils.getAuthToken(context);
        if (authToken == null) {
            return ResultCode.AUTH_FAILURE;
        }
        HttpURLConnection connection = null;
        try {
            // A given camera's hash wins over the item's own cameraHash.
            String cameraHash = camera != null ? camera.data.getCameraHash() : item.cameraHash;
            // The template takes host name, camera hash, storage and the action; the media id is
            // URL-encoded and appended, so an id such as "a b" is sent as "a+b".
            URL serverUrl = new URL(String.format(res.getString(StringRes.api_url_edge_storage_query),
                    res.getString(StringRes.api_url_host_name), cameraHash, item.storage, "playback")
                    + "&media_id=" + URLEncoder.encode(item.mediaId, "UTF-8"));
            // Plain http is refused unless the resource flag allows it, as for the other storage calls.
            if (serverUrl.getProtocol().equalsIgnoreCase("http") && !res.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                return ResultCode.INSECURE_CONNECTION;
            }
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Authorization", authToken);
            connection.addRequestProperty("X-Device-ID", AppUtils.getDeviceId(context));
            // This blocks until the server answers, so cancellation is checked only afterwards. A
            // cancel during the wait therefore yields ABORTED rather than a parsed result.
            int status = connection.getResponseCode();
            if (isCancelled()) {
                return ResultCode.ABORTED;
            }
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    InputStream in = connection.getInputStream();
                    JSONObject json = AppUtils.readJsonObject(in);
                    in.close();
                    if (json == null) {
                        return ResultCode.FAILURE;
                    }
                    // A missing key gives null, but only a missing url turns an OK reply into
                    // FAILURE; token and path may stay null.
                    url = json.optString("url", null);
                    token = json.optString("token", null);
                    path = json.optString("path", null);
                    ready = json.optBoolean("ready", false);
                    return url != null ? ResultCode.SUCCESS : ResultCode.FAILURE;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    return ResultCode.AUTH_FAILURE;
                // 426 is HTTP Upgrade Required, which has no constant in HttpURLConnection.
                case 426:
                    return ResultCode.UPGRADE_REQUIRED;
                default:
                    return ResultCode.FAILURE;
            }
        } catch (Exception e) {
            AppUtils.logError(context, "LoadMediaTask", e.toString());
            return ResultCode.NETWORK_FAILURE;
        } finally {
            // Runs on every exit after openConnection, including the early ABORTED and error
            // returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(ResultCode result) {
        // When cancelled, neither mediaTask nor the listeners are touched.
        if (isCancelled()) {
            return;
        }
        // Cleared only while it still refers to this task, so a newer lookup the manager started
        // is kept.
        if (manager.mediaTask == this) {
            manager.mediaTask = null;
        }
        // Copied, so a listener may unregister itself while being told.
        for (TimelineMediaManager.MediaListener listener : new ArrayList<>(manager.listeners)) {
            listener.onUrlResolved(item.mediaId, url, token, path, ready, result);
        }
    }
}
