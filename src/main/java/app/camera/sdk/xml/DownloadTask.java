/*
 * Downloads one file over HTTP or HTTPS in the background and saves it to a destination path,
 * reporting start, progress and the outcome to a weakly held listener. doInBackground checks
 * connectivity and the URL scheme, reads the body into memory in 4 KB chunks, and wraps the bytes
 * and a ResultCode in an ImageResponse. onPostExecute then deletes the files already in the
 * destination's parent directory, writes the bytes and calls onSuccess or onFailure. Because the
 * listener is held through a WeakReference, the task does not keep it alive.
 */
package app.camera.sdk.xml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.camera.config.CameraSessionController;
import app.camera.ipcheck.image.ImageLoader;
import app.camera.ipcheck.image.ImageResponse;
import app.net.request.ResultCode;
import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.BoolRes;
import common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends DownloadTaskBase<ImageResponse> {
    public static final String TAG = ImageLoader.class.getSimpleName();
    public UpgradeCenterItem.Target item;
    public String url;
    public WeakReference<DownloadListener> listener;
    public String destinationPath;
    /**
     * Last percent sent to onProgress; it starts at 0, so a 0 percent step is never sent, and a
     * percent equal to the previous one is not sent again.
     */
    public int lastPercent;

    public DownloadTask(String url, String destinationPath, DownloadListener listener, UpgradeCenterItem.Target item) {
        this.url = url;
        this.destinationPath = destinationPath;
        this.listener = new WeakReference<>(listener);
        this.item = item;
    }

    @Override
    public ImageResponse doInBackground(Void... params) {
        ImageResponse imageResponse = null;
        if (url != null) {
            // onStart fires before the connectivity check, so a task can report a start and then
            // end in failure with NETWORK_FAILURE.
            listener.get().onStart(this, item);
            imageResponse = new ImageResponse();
            ResultCode resultCode = ResultCode.BAD_REQUEST;
            ConnectivityManager connManager = (ConnectivityManager) CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // With no active, connected network the request is skipped entirely and the code is
            // NETWORK_FAILURE.
            if (networkInfo != null && networkInfo.isConnected()) {
                InputStream is = null;
                ByteArrayOutputStream bstream = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL u = new URL(url);
                    // Plain http is refused with INSECURE_CONNECTION unless the
                    // ALLOW_INSECURE_CONNECTION boolean resource is true; any other scheme passes
                    // this check.
                    if (!u.getProtocol().equalsIgnoreCase("http") || CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                        // Only when that resource is true do https connections get an
                        // AllowAllHostnameVerifier instead of the connection's own verifier.
                        if (CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && u.getProtocol().equalsIgnoreCase("https")) {
                            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) u.openConnection();
                            httpsUrlConnection.setHostnameVerifier(new AllowAllHostnameVerifier(this));
                            urlConnection = httpsUrlConnection;
                        } else
                            urlConnection = (HttpURLConnection) u.openConnection();

                        urlConnection.addRequestProperty("Accept-Encoding", "");
                        urlConnection.connect();

                        // Any status other than 200 ends as BAD_REQUEST without reading the body.
                        if (urlConnection.getResponseCode() == 200) {
                            // getContentLength gives -1 when the length is unknown; then no
                            // progress is reported, but the body is still read in full.
                            int totalLength = urlConnection.getContentLength();
                            is = urlConnection.getInputStream();
                            bstream = new ByteArrayOutputStream();

                            byte chunk[] = new byte[4096];
                            int num;
                            long readBytes = 0;

                            while ((num = is.read(chunk)) != -1) {
                                // Cancellation is polled after each read; the chunk just read is
                                // dropped and null is returned.
                                if (isCancelled()) {
                                    is.close();
                                    // A cancelled download yields no response
                                    return null;
                                }

                                readBytes += num;
                                if (totalLength > 0) {
                                    // The percent is computed in long arithmetic before dividing,
                                    // so large files do not overflow int: 4096 of 10000 bytes
                                    // gives 409600 / 10000 = 40.
                                    int progress = (int) Math.floor(100 * readBytes / totalLength);
                                    if (progress != lastPercent) {
                                        listener.get().onProgress(this, item, progress);
                                        lastPercent = progress;
                                    }
                                }
                                bstream.write(chunk, 0, num);
                            }
                            // The whole file stays in memory until onPostExecute writes it.
                            imageResponse.imageData = bstream.toByteArray();
                            resultCode = ResultCode.SUCCESS;
                        } else {
                            resultCode = ResultCode.BAD_REQUEST;
                        }
                    } else {
                        resultCode = ResultCode.INSECURE_CONNECTION;
                    }
                } catch (Exception ex) {
                    // Any exception, such as a malformed URL or an I/O error in the middle of the
                    // stream, becomes BAD_REQUEST; the message is logged only when there is one.
                    if (ex.getMessage() != null)
                        LogUtils.logError(CameraSessionController.instance.context, TAG, ex.getMessage());
                    resultCode = ResultCode.BAD_REQUEST;
                } finally {
                    // The finally block also runs on the cancellation return, so the stream and
                    // connection are released on that path too.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (bstream != null) {
                        try {
                            bstream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

                imageResponse.setResponseCode(resultCode);
            } else {
                resultCode = ResultCode.NETWORK_FAILURE;
                imageResponse.setResponseCode(resultCode);
            }
        }

        return imageResponse;
    }

    @Override
    public void onPostExecute(ImageResponse result) {
        if (result != null && result.isSuccess()) {
            byte[] data = result.imageData;

            File destinationFile = new File(destinationPath);
            File parentDir = destinationFile.getParentFile();

            boolean success = false;
            // The parent directory is created if needed; if it neither exists nor can be made, the
            // listener gets onFailure.
            if (parentDir.exists() || parentDir.mkdirs()) {
                FileOutputStream fos = null;
                try {
                    // Every file already under the parent directory, including those in its
                    // subdirectories, is deleted before the new file is written, so earlier
                    // downloads there do not remain beside it.
                    deleteRecursively(parentDir);
                    fos = new FileOutputStream(destinationFile);
                    fos.write(data);
                    fos.close();
                    // success is set only after the write and the close both finish without an
                    // exception.
                    success = true;
                } catch (Exception ignored) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            if (success) {
                listener.get().onSuccess(this, item);
            } else {
                listener.get().onFailure(this, item);
            }
        } else {
            listener.get().onFailure(this, item);
        }
    }

    // Deletes every file below dir; the directories themselves are kept
    public final void deleteRecursively(File dir) {
        // listFiles returns null for a path that is not a directory or cannot be read, and then
        // nothing is deleted; failed deletes are ignored.
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else
                    file.delete();
            }
        }
    }
}
