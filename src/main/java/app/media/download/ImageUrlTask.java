/*
 * Fetches one image in the background for a TimelineMediaManager. It builds a GET request from
 * string resources plus the manager's requestId and lastUpdateTime, sends auth token and device ID
 * headers, and decodes a 200 body into a Bitmap inside an ImageResponse whose result code records
 * an auth, network, upgrade or generic failure. On the UI thread, onPostExecute copies the bitmap
 * and code into downloadResult, which doInBackground creates, then either resets the manager or
 * hands the bitmap to each registered callback.
 */
package app.media.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageUrlTask extends AsyncTask < Void, Void, ImageResponse > {

    /**
     * Supplies context, requestId and lastUpdateTime, and receives the outcome through clearState
     * or its bitmapCallbacks.
     */
    public TimelineMediaManager listener = null;
    /**
     * Replaced on every doInBackground run and filled in onPostExecute, so it stays null until the
     * background step has started.
     */
    public DownloadResult downloadResult;
    public String imageId = null;
    public Context context = null;

    /**
     * The context is read from the listener here, so the listener must be non-null.
     */
    public ImageUrlTask(TimelineMediaManager listener, String imageId) {
        this.listener = listener;
        this.imageId = imageId;
        context = listener.context;
    }

    @Override
    public ImageResponse doInBackground(Void ... params) {
        InputStream is = null;
        AppUtils.logMessage(context, "GetImageUrlDataTask", "Connecting");

        ResultCode resultCode = ResultCode.FAILURE;
        final String authToken = AppUtils.getAuthToken(context);
        final String deviceId = AppUtils.getDeviceId(context);
        downloadResult = new DownloadResult();

        ImageResponse imageResponse = new ImageResponse(imageId);
        // A missing token or device ID returns AUTH_FAILURE before the network is checked or any
        // connection is opened.
        if (authToken == null || deviceId == null) {
            imageResponse.setResponseCode(ResultCode.AUTH_FAILURE);
            return imageResponse;
        }
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active or connected network, the method skips the request and returns
        // NETWORK_FAILURE.
        if (networkInfo != null && networkInfo.isConnected()) {
            HttpURLConnection conn = null;
            try {
                // The host name is formatted into the URL template, and time is sent in seconds by
                // integer division, e.g. 12345678 ms becomes 12345.
                URL url = new URL(String.format(context.getResources().getString(StringRes.api_new_url_image_gen_url),
                        context.getResources().getString(StringRes.api_url_host_name)) + "?camera_hash=" + listener.requestId + "&time=" + listener.lastUpdateTime / 1000L);
                Log.e("imageDownloadTask=>", url.toString() + "->" + deviceId);
                // The https branch casts the opened connection to HttpsURLConnection, and every
                // other case keeps it as HttpURLConnection.
                if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && (url.getProtocol().equalsIgnoreCase("https"))) {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    conn = urlConnection;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                // The read timeout comes from a resource, while the connect timeout is fixed at
                // 15000 ms.
                conn.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");

                conn.addRequestProperty("Authorization", authToken);
                conn.addRequestProperty("X-Device-ID", deviceId);

                conn.connect();
                // Checking after connect lets a cancelled task drop the connection and return null
                // without reading the response.
                if (isCancelled()) {
                    conn.disconnect();
                    conn = null;
                    return null;
                }
                int response = conn.getResponseCode();
                AppUtils.logMessage(context, "GetImageUrlDataTask", "Response Code: " + response);
                // A 426 maps to UPGRADE_REQUIRED and any other non-200 maps to FAILURE; both fall
                // through to the finally block and the return after it.
                if (response != 200) {
                    if (response == 426) {
                        imageResponse.setResponseCode(ResultCode.UPGRADE_REQUIRED);
                    } else {
                        resultCode = ResultCode.FAILURE;
                        imageResponse.setResponseCode(resultCode);
                    }
                } else {
                    is = conn.getInputStream();
                    // decodeStream yields null for a body it cannot decode, yet the code below
                    // still records SUCCESS with a null bitmap.
                    imageResponse.bitmap = BitmapFactory.decodeStream(is);
                    Log.e("imageDownloadResponse=> ", readStream(is) + "");
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            if (ex.getMessage() != null) {
                                AppUtils.logMessage(context, "GetImageUrlDataTask", ex.getMessage());
                            }
                        }
                    }
                    is = null;
                    conn.disconnect();
                    conn = null;
                    resultCode = ResultCode.SUCCESS;
                    imageResponse.setResponseCode(resultCode);
                    return imageResponse;
                }
            } catch (IOException ex) {
                // IOException and, below, any other exception (a bad URL or a resource lookup
                // failure, for instance) both end as FAILURE.
                resultCode = ResultCode.FAILURE;
                imageResponse.setResponseCode(resultCode);
            } catch (Exception e) {
                resultCode = ResultCode.FAILURE;
                imageResponse.setResponseCode(resultCode);
            } finally {
                // Releases the stream and connection that a non-200 response or an exception left
                // open; close errors are logged only when they carry a message.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        if (ex.getMessage() != null) {
                            AppUtils.logMessage(context, "GetImageUrlDataTask", ex.getMessage());
                        }
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return imageResponse;
        } else {
            resultCode = ResultCode.NETWORK_FAILURE;
            imageResponse.setResponseCode(resultCode);
        }
        return imageResponse;

    }

    @Override
    public void onPostExecute(final ImageResponse imageResponse) {

        // The bitmap is copied only when the task was not cancelled, but the response code is
        // always copied.
        if (!isCancelled()) {
            downloadResult.bitmap = imageResponse.bitmap;
        }
        downloadResult.setResponseCode(imageResponse.getResponseCode());


        TimelineMediaManager ptzManager = this.listener;
        ResultCode resultCode = downloadResult.getResponseCode();
        // Two result codes reset the manager instead of delivering the bitmap
        switch (resultCode.ordinal()) {
            // These labels match ResultCode ordinal positions, so reordering that enum changes
            // which codes take this branch.
            case 3:
            case 20:
                ptzManager.clearState();
                // clearState runs first so the refresh sees the reset manager.
                ptzManager.appContext.notifyRefresh();
                break;
            default:
                Bitmap bitmap = downloadResult.bitmap;
                // Every callback gets the same bitmap, which may be null, along with the result
                // code.
                for (TimelineMediaManager.BitmapCallback callback : ptzManager.bitmapCallbacks) {
                    callback.onBitmapLoaded(bitmap, resultCode);
                }
                break;
        }
    }

    /**
     * Reads UTF-8 lines and appends a newline after each, e.g. "a\r\nb" becomes "a\nb\n"; a null
     * stream gives "", and the stream is closed even when reading throws.
     */
    public String readStream(InputStream is) throws IOException
    {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        if (is != null)
        {
            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
            } finally {
                is.close();
            }
            return builder.toString();
        }
        return "";
    }
}
