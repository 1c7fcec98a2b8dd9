/*
 * Deletes one media item on the server and mirrors the deletion in the local timeline cache.
 * doInBackground calls deleteMedia, which sends a PUT with a JSON body of camera hash, media id
 * and response type 0, and maps the HTTP status to a ResultCode stored in a MediaItemResponse.
 * onPostExecute reads that code, updates the TimelineMediaManager taken from the controller's
 * streamController, and notifies its observers. Both request paths read the shared
 * CameraSessionController.instance context for strings and resources, and they unbox
 * mediaItem.recordMode, so it must be non-null before the task runs.
 */
package app.media.download;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.camera.config.CameraSessionController;
import app.media.timeline.MediaCache;
import app.media.timeline.TimelineMediaManager;

import com.fenvotor.android.model.media.MediaItem;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class DeleteMediaDataTask extends HttpRequestTask {
    /**
     * Cache manager whose per-camera mediaCache map, clearState, appContext and observers
     * onPostExecute uses.
     */
    public TimelineMediaManager mediaCache = null;
    public CameraSessionController application = null;
    public MediaItem mediaItem = null;

    public DeleteMediaDataTask(CameraSessionController app, MediaItem item) {
        // The retry count comes from an integer resource and is handed to the base task;
        // deleteMedia branches on maxRetries being at least 0 and above 0.
        super(app.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.application = app;
        this.mediaCache = app.streamController;
        this.mediaItem = item;
    }

    @Override
    public ApiResponse createResponse() {
        // Seeds the response with the item being deleted, so result handling knows which item the
        // code refers to.
        return new MediaItemResponse(this.mediaItem);
    }

    @Override
    public String getMethod() {
        // PUT is used even though the effect is a deletion; the request body identifies the target
        // item.
        return "PUT";
    }

    @Override
    public String getUrl() {
        String url = "";

        // Without a controller or item, the base media URL is returned with no query string.
        if (this.application != null && this.mediaItem != null) {
            // mediaItem.recordMode must be non-null here, because it is unboxed.
            url = this.buildUrl(this.mediaItem.recordMode.booleanValue());
        } else {
            url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_media), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        }

        return url;
    }

    public String buildUrl(boolean mode) {
        String url = "";

        // Fills the media URL template with the host name string; both come from the shared
        // context.
        url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_media), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));

        // Example: mode true gives the formatted URL plus "?is_cr_media=y", and mode false gives
        // the formatted URL alone.
        if (mode) {
            url += "?is_cr_media=y";
        }

        return url;
    }

    @Override
    public void onPostExecute(Object o) {
        // Assumes the result is the MediaItemResponse built by deleteMedia; any other type throws
        // ClassCastException.
        MediaItemResponse r = (MediaItemResponse)o;

        // A cancelled task skips logging, cache changes and observer notification entirely.
        if (!isCancelled()) {
            AppUtils.log(CameraSessionController.instance.context, getTag(), "Response Code: " + r.getResponseCode().toString());

            ResultCode responseCode = r.getResponseCode();
            int ordinal = responseCode.ordinal();

            // Branches on the enum's ordinal position, not on a named constant: ordinal 1 removes
            // the item from the cache, and 3 or 20 reset the manager's state.
            if (ordinal == 1) {
                // Drop the deleted item from the cached media of its camera
                MediaItem item = r.mediaItem;

                if (item != null && item.cameraHash != null) {
                    // Per-camera cache looked up by the item's camera hash.
                    MediaCache cache = mediaCache.mediaCache.get(item.cameraHash);

                    if (item.cameraHash != null && item.mediaId != null && item.datetime != null) {
                        // mediaItems is keyed by the prefixed media id, so that key is removed
                        // here.
                        cache.mediaItems.remove(item.getPrefixedMediaId());

                        long time = item.datetime.getTime();
                        // mediaQueue groups items by timestamp in milliseconds, and each key maps
                        // to a list of items sharing that time.
                        ArrayList<MediaItem> list = (ArrayList<MediaItem>) cache.mediaQueue.get(time);

                        if (list != null) {
                            int index = -1;

                            // Matches by prefixed id rather than by reference and stops at the
                            // first match.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getPrefixedMediaId().equals(item.getPrefixedMediaId())) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index > -1) {
                                // A list of two or more loses just the matching entry, while a
                                // single-entry list has its whole timestamp key removed, so no
                                // empty list is left behind.
                                if (list.size() > 1) {
                                    list.remove(index);
                                } else {
                                    cache.mediaQueue.remove(time);
                                }
                            }
                        }
                    }
                }
            } else if (ordinal == 3 || ordinal == 20) {
                // Clears the manager's cached state and asks the app context to refresh stale
                // data.
                mediaCache.clearState();
                mediaCache.appContext.refreshStale();
            }

            // Every observer hears every response code, failures included, after any cache change.
            for (TimelineMediaManager.ItemObserver listener : mediaCache.observers) {
                listener.onItemLoaded(responseCode);
            }
        }
    }

    @Override
    public String getTag() {
        return "DeleteMediaDataTask";
    }

    @Override
    public ApiResponse doInBackground(Void... params) {
        return deleteMedia();
    }

    public MediaItemResponse deleteMedia() {
        // Starts as AUTH_FAILURE and changes only when an HTTP status is mapped below.
        ResultCode result = ResultCode.AUTH_FAILURE;
        String authToken = AppUtils.getAuthToken(CameraSessionController.instance.context);
        String deviceId = AppUtils.getDeviceId(CameraSessionController.instance.context);
        // Built before any checks so every exit path returns a response carrying the item.
        MediaItemResponse response = new MediaItemResponse(mediaItem);

        // A missing token or device id short-circuits to AUTH_FAILURE without touching the
        // network.
        if (authToken != null && deviceId != null) {
            ConnectivityManager connMgr = (ConnectivityManager)CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // EDIT_FAILURE survives only if the guard below fails, meaning maxRetries is
                // negative or application is null.
                ResultCode res = ResultCode.EDIT_FAILURE;
                // FAILURE is used for unmapped statuses and for I/O errors.
                ResultCode retryResult = ResultCode.FAILURE;

                if (maxRetries >= 0 && application != null) {
                    URL apiUrl = null;
                    HttpURLConnection conn = null;
                    BufferedOutputStream out = null;
                    TrustAllHostnameVerifier allHostsVerifier = null;
                    JSONObject jsObj = null;

                    // Each break request jumps to setResponseCode with res as it stands; breaks
                    // taken inside the try still run its finally block.
                    request:
                    {
                        jsObj = new JSONObject();

                        try {
                            jsObj.put(CameraSessionController.instance.context.getString(StringRes.json_field_camera_hash), this.mediaItem.cameraHash);
                            jsObj.put(CameraSessionController.instance.context.getString(StringRes.json_field_media_id), this.mediaItem.mediaId);
                            jsObj.put(CameraSessionController.instance.context.getString(StringRes.json_field_response_type), 0);
                        } catch (Resources.NotFoundException e1) {
                            Log.i(getTag(), e1.toString());
                            // Resource or JSON errors leave res null, so the response code is set
                            // to null.
                            res = null;
                            break request;
                        } catch (JSONException e2) {
                            Log.i(getTag(), e2.toString());
                            res = null;
                            break request;
                        }

                        String reqStr = jsObj.toString();
                        byte[] data = null;

                        if (reqStr == null) {
                            break request;
                        }

                        // Uses the platform default charset, and the byte count fixes the
                        // streaming length set below.
                        data = reqStr.getBytes();

                        try {
                            // Unboxes recordMode, so a null value throws NullPointerException
                            // here.
                            apiUrl = new URL(this.buildUrl(this.mediaItem.recordMode.booleanValue()));

                            // Plain http is refused with INSECURE_CONNECTION unless the
                            // ALLOW_INSECURE_CONNECTION resource is true.
                            if (apiUrl.getProtocol().equalsIgnoreCase("http") && CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) == false) {
                                res = ResultCode.INSECURE_CONNECTION;
                                break request;
                            }

                            // Only https combined with the insecure flag installs
                            // TrustAllHostnameVerifier, which returns the platform default
                            // verifier's verdict.
                            if (CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && apiUrl.getProtocol().equalsIgnoreCase("https")) {
                                // Verify the hostname by providing
                                // custom hostname verifier
                                allHostsVerifier = new TrustAllHostnameVerifier(this);
                                conn = (HttpsURLConnection) apiUrl.openConnection();

                                ((HttpsURLConnection) conn).setHostnameVerifier(allHostsVerifier);
                            } else {
                                conn = (HttpURLConnection) apiUrl.openConnection();
                            }

                            conn.setReadTimeout(CameraSessionController.instance.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                            // The connect timeout is fixed at 15000 ms, while the read timeout
                            // comes from a resource.
                            conn.setConnectTimeout(15000);
                            conn.setDoOutput(true);
                            conn.setRequestMethod(getMethod());
                            // Fixed-length streaming requires exactly data.length bytes to be
                            // written to the body.
                            conn.setFixedLengthStreamingMode(data.length);
                            conn.addRequestProperty("Authorization", authToken);
                            conn.addRequestProperty("X-Device-ID", deviceId);
                            conn.connect();

                            out = new BufferedOutputStream(conn.getOutputStream());
                            out.write(data);
                            out.flush();
                            out.close();
                            // Nulled after closing so the finally block does not close the stream
                            // again.
                            out = null;

                            // Cancellation is checked after the body is sent but before the status
                            // is read, and it yields a null code.
                            if (isCancelled()) {
                                res = null;
                                break request;
                            }

                            // Example: status 451 maps to CAMERA_IN_USE, while 500 or any other
                            // unlisted status falls to retryResult, FAILURE.
                            switch (conn.getResponseCode()) {
                                case 200:
                                    result = ResultCode.SUCCESS;
                                    break;
                                case 450:
                                    result = ResultCode.CAMERA_NOT_FOUND;
                                    break;
                                case 451:
                                    result = ResultCode.CAMERA_IN_USE;
                                    break;
                                case 426:
                                    result = ResultCode.UPGRADE_REQUIRED;
                                    break;
                                case 401:
                                    result = ResultCode.AUTH_FAILURE;
                                    break;
                                default:
                                    result = retryResult;
                                    break;
                            }

                            res = result;
                        } catch (EOFException e1) {
                            AppUtils.log(CameraSessionController.instance.context, getTag(), e1.toString());

                            if (maxRetries > 0) {
                                // Release the connection and report NULL so the request can be retried
                                if (out != null) {
                                    try {
                                        out.close();
                                        out = null;
                                    } catch (IOException e3) {
                                        AppUtils.log(CameraSessionController.instance.context, getTag(), e3.toString());
                                    }
                                }

                                if (conn != null) {
                                    conn.disconnect();
                                    // Nulled so the finally block does not disconnect the
                                    // connection a second time.
                                    conn = null;
                                }

                                res = ResultCode.NULL;
                            } else {
                                res = retryResult;
                            }
                        } catch (IOException e2) {
                            AppUtils.log(CameraSessionController.instance.context, getTag(), e2.toString());
                            res = retryResult;
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e3) {
                                    AppUtils.log(CameraSessionController.instance.context, getTag(), e3.toString());
                                    // A failed close replaces even a successfully mapped status
                                    // with FAILURE.
                                    res = retryResult;
                                }
                            }

                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }

                // res can be null here, after cancellation or a resource or JSON error.
                response.setResponseCode(res);
            } else {
                response.setResponseCode(ResultCode.NETWORK_FAILURE);
            }
        } else {
            response.setResponseCode(ResultCode.AUTH_FAILURE);
        }

        return response;
    }
}
