/*
 * Runs one upload and reports its life cycle to a weakly held UploadListener. doInBackground
 * announces the start, then takes one of two paths chosen by UploadParams.upload. uploadFile sends
 * the file with OkHttp, optionally as a multipart form and with streamed response data.
 * sendRequest makes an unauthenticated Apache HttpClient request, answers a 401 digest challenge
 * and resends with the file attached when it can. Both paths return an UploadResult whose code
 * starts as FAILURE, and onPostExecute turns it into a success or failure callback before dropping
 * the listener.
 */
package app.camera.sdk.xml;

import app.upgrade.camera.UpgradeCenterItem;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.util.ColorUtils;
import app.util.DataReceivedCallback;
import app.util.LogConfig;
import app.util.MultipartBody;
import app.util.ProgressRequestBody;
import app.util.AppUtils;

import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.commons.io.IOUtils;

/**
 * Task that uploads a file and reports its state to an UploadListener.
 */
public class UploadTask extends DownloadTaskBase implements ProgressCallback {
    /**
     * Settings for the upload; uploadFile reads multipart, method and streamData from this field,
     * not from its params argument.
     */
    public UploadParams params;
    /**
     * Parent operation, held weakly; it supplies the user name and password and parses response
     * bodies into a result code.
     */
    public WeakReference<UpgradeCenterItem> contextRef;
    /**
     * Held weakly so the task does not keep the listener alive; it is set to null in
     * onPostExecute, after which progress and data callbacks are dropped.
     */
    public WeakReference<UploadListener> listenerRef;
    /**
     * Last percent passed to the listener; it starts at 0, so a first report of 0 is not
     * forwarded.
     */
    public int progress;
    /**
     * Target passed back unchanged in every listener callback and to parseResponse.
     */
    public UpgradeCenterItem.Target item;

    /**
     * Constructor
     *
     * @param params     Contains upload parameters.
     * @param parent     Task parent.
     * @param listener   UploadListener
     * @param targetItem Target to upload to.
     */
    public UploadTask(UploadParams params, UpgradeCenterItem parent, UploadListener listener, UpgradeCenterItem.Target targetItem) {
        super();
        this.params = params;
        this.contextRef = new WeakReference<>(parent);
        this.listenerRef = new WeakReference<>(listener);
        this.item = targetItem;
    }

    /**
     * An exception from either path is printed and leaves the result null, which onPostExecute
     * treats as failure.
     */
    @Override
    public Object doInBackground(Object[] objects) {
        Void[] voids = (Void[]) objects;
        UploadResult result = null;
        // The start callback is made here, before either request is built.
        UploadListener startListener = listenerRef.get();
        if (startListener != null) {
            startListener.onUploadStarted(this, contextRef.get(), item);
        }
        try {
            // True sends through OkHttp and false goes through the digest-authenticated HttpClient
            // path; both get the parent's user name and password.
            result = params.upload ? uploadFile(params, contextRef.get().getUserName(), contextRef.get().getPassword()) : sendRequest(params, contextRef.get().getUserName(), contextRef.get().getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onPostExecute(Object result) {
        // A null result (an exception in doInBackground) and a result that isSuccess() rejects
        // both count as failure.
        boolean isSuccess = result != null && ((UploadResult) result).isSuccess();
        UploadListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            if (isSuccess) {
                listener.onUploadSucceeded(this, contextRef.get(), item);
            } else {
                listener.onUploadFailed(this, contextRef.get(), item);
            }
        }
        // Clearing the reference ends reporting: onProgress and the data callback check
        // listenerRef for null.
        listenerRef = null;
    }

    /**
     * Uploads the file using the OkHttp library.
     *
     * @param params   Contains upload parameters.
     * @param username Username used to connect.
     * @param password Password used to connect.
     * @return Upload result.
     */
    public final UploadResult uploadFile(UploadParams params, String username, String password) {
        // Stays FAILURE unless a successful response is handled or parsed below; every early
        // return and every exception keeps it.
        ResultCode resultCode = ResultCode.FAILURE;
        UploadTask.UploadResult uploadResult = new UploadTask.UploadResult();
        try {
            // A null fileName, or no file at filePath, returns FAILURE before any request is sent.
            if (params.fileName == null) {
                uploadResult.setResponseCode(resultCode);
                return uploadResult;
            }
            // The credentials and params.timeoutSeconds go to ColorUtils.createClient, which
            // decides how they apply.
            OkHttpClient client = ColorUtils.createClient(username, password, params.timeoutSeconds);
            File file = new File(params.filePath);
            if (!file.exists()) {
                uploadResult.setResponseCode(resultCode);
                return uploadResult;
            }

            //Create body and specify the type of contentType
            ProgressRequestBody rfile;
            // Multipart mode wraps the file as one form-data part named params.name with
            // params.fileName, separated by a random UUID boundary; otherwise the raw file bytes
            // are the whole body.
            if (this.params.multipart) {
                String boundary = UUID.randomUUID().toString();
                MediaType type = okhttp3.MultipartBody.MIXED;
                ArrayList<okhttp3.MultipartBody.Part> parts = new ArrayList<>();
                okio.ByteString boundaryBytes = okio.ByteString.encodeUtf8(boundary);
                MediaType formType = okhttp3.MultipartBody.FORM;
                // These null and type checks, and the name check below, throw at once; the catch
                // at the end turns that into FAILURE.
                if (formType == null) {
                    throw new NullPointerException("type == null");
                }
                if (!formType.type().equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + formType);
                }

                //Add form parameters.
                String name = params.name;
                String fileName = params.fileName;
                MediaType mediaType = MediaType.get("application/octet-stream");
                RequestBody body = RequestBody.create(mediaType, file);
                if (name == null) {
                    throw new NullPointerException("name == null");
                }
                parts.add(okhttp3.MultipartBody.Part.createFormData(name, fileName, body));
                if (parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                }
                // The task is also handed to this body as its ProgressCallback.
                MultipartBody requestBody = new MultipartBody(boundaryBytes, formType, parts, true, this);

                ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long uploadProgress, long totalUpload) {
                        // Bytes sent become a whole percent by truncation: 512 of 2048 gives 25
                        // and 2047 of 2048 gives 99; onProgress drops repeats.
                        UploadTask.this.onProgress((int) (uploadProgress / (double) totalUpload * 100.0));
                    }
                };
                rfile = new ProgressRequestBody(requestBody, progressListener);

            } else {
                MediaType mediaType = MediaType.get("application/octet-stream");
                RequestBody requestBody = RequestBody.create(mediaType, file);
                ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long uploadProgress, long totalUpload) {
                        UploadTask.this.onProgress((int) (uploadProgress / (double) totalUpload * 100.0));
                    }
                };

                rfile = new ProgressRequestBody(requestBody, progressListener);
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(params.url);
            // The method comes from this.params and the URL from the argument, and the body is
            // attached whatever the method. OkHttp rejects a body on GET or HEAD, which ends in
            // the catch as FAILURE.
            requestBuilder.method(this.params.method, rfile);

            // Execute the request.
            Request request = requestBuilder.build();
            Call response = (Call) client.newCall(request);
            // execute() blocks this thread until the response arrives or the client's timeouts
            // fire.
            Response resp = response.execute();
            try {
            boolean success = resp.isSuccessful();
            if (success) {
                boolean handled = false;
                // With streamData, ColorUtils.handleResponse passes received lines to the callback
                // below, and its return value says whether it handled the response.
                if (this.params.streamData) {
                    handled = ColorUtils.handleResponse(resp, new DataReceivedCallback() {
                        @Override
                        public void onDataReceived(List<String> data) {
                            LogConfig.INSTANCE.write(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "onRecievedData : %s", Arrays.toString(data.toArray()));
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onUploadDataReceived(UploadTask.this, contextRef.get(), item, data);
                            }
                        }
                    });
                }
                // An unhandled response with a body is parsed by the parent into the result code.
                // A handled stream, or a successful response with no body, counts as SUCCESS,
                // while a status outside 200-299 leaves FAILURE.
                if (!handled && resp.body() != null) {
                    resultCode = contextRef.get().parseResponse(item, resp, resp.body().string());
                } else {
                    resultCode = ResultCode.SUCCESS;
                }

            }
            } finally {
                // The body is closed even when parsing throws, which releases the connection.
                if (resp.body() != null) {
                    resp.body().close();
                }
            }

        } catch (Exception e) {
            // Any failure in building or running the request logs the parameters here and returns
            // FAILURE; nothing is rethrown.
            AppUtils.debugLog("DEBUG_LOG", "--------------UpgradeCenterOperation_Upload--------------");
            AppUtils.debugLog("DEBUG_LOG", "---------UpgradeCenterOperation_Upload_Object---------");
            AppUtils.debugLog("DEBUG_LOG", "key = " + params.key);
            AppUtils.debugLog("DEBUG_LOG", "fileURL = " + params.filePath);
            AppUtils.debugLog("DEBUG_LOG", "timeoutInSeconds = " + params.timeoutSeconds);
            AppUtils.debugLog("DEBUG_LOG", "name = " + params.name);
            AppUtils.debugLog("DEBUG_LOG", "fileName = " + params.fileName);
            AppUtils.debugLog("DEBUG_LOG", "URL = " + params.url);
            AppUtils.debugLog("DEBUG_LOG", "method = " + params.method);
            AppUtils.debugLog("DEBUG_LOG", "---------UpgradeCenterOperation_Upload_Object---------");
            AppUtils.debugLog("DEBUG_LOG", e.getMessage());
            AppUtils.debugLog("DEBUG_LOG", "IMPORTANT THIS MAY BE CAUSED WITH USING A SHITTY CONNECTION SPEED - TRY CHANGING TO 5.0 GHZ");
            AppUtils.debugLog("DEBUG_LOG", "--------------UpgradeCenterOperation_Upload--------------");
        }
        uploadResult.setResponseCode(resultCode);
        return uploadResult;
    }

    /**
     * Upload request with digest authentication using http components libraries.
     *
     * @param params   Contains upload parameters.
     * @param username Username used to connect.
     * @param password Password used to connect.
     * @return Upload result.
     */
    public final UploadResult sendRequest(UploadParams params, String username, String password) {

        // Stays FAILURE unless the authenticated retry gets a response below.
        ResultCode resultCode = ResultCode.FAILURE;
        UploadTask.UploadResult uploadResult = new UploadTask.UploadResult();

        // Connect and connection-request timeouts are 5000 ms each; the overall limit comes from
        // the abort timers using params.timeoutSeconds.
        cz.msebera.android.httpclient.client.config.RequestConfig.Builder clientBuilder = cz.msebera.android.httpclient.client.config.RequestConfig.custom();
        clientBuilder.setConnectTimeout(5 * 1000);
        clientBuilder.setConnectionRequestTimeout(5 * 1000);

        HttpClientBuilder requestBuilder = HttpClientBuilder.create();
        requestBuilder.setDefaultRequestConfig(clientBuilder.build());
        cz.msebera.android.httpclient.impl.client.CloseableHttpClient client = requestBuilder.build();

        // A second client from the same builder sends the authenticated retry; both clients are
        // closed at the end.
        cz.msebera.android.httpclient.impl.client.CloseableHttpClient retryClient = requestBuilder.build();
        // Execution context used by the digest authentication
        cz.msebera.android.httpclient.protocol.BasicHttpContext httpContext = new cz.msebera.android.httpclient.protocol.BasicHttpContext();

        // Target host
        HttpHost hostTarget = new HttpHost(params.host, 80, "http");
        // The target is params.host on port 80 over plain http. POST and PUT map to their request
        // types, and any other method becomes GET.
        cz.msebera.android.httpclient.client.methods.HttpRequestBase request = null;
        switch (params.method) {
            case "POST":
                request = new cz.msebera.android.httpclient.client.methods.HttpPost(params.url);
                break;
            case "PUT":
                request = new cz.msebera.android.httpclient.client.methods.HttpPut(params.url);
                break;
            default:
                request = new cz.msebera.android.httpclient.client.methods.HttpGet(params.url);
                break;
        }

        // Both timers abort this one request object, which serves the first attempt and the retry.
        final cz.msebera.android.httpclient.client.methods.HttpRequestBase timeoutRequest = request;
        Timer t = new Timer();

        try {

            // If the call hasn't returned after timeoutSeconds * 1000 ms (30 s gives 30000), the
            // timer runs timeoutRequest.abort() on its own thread. t.cancel() stops it once the call
            // returns.
            t.schedule(new TimerTask() {

                @Override

                public void run() {

                    timeoutRequest.abort();

                }

            }, params.timeoutSeconds * 1000);

            // Make initial request without authentication to collect the WWW-Authenticate header.
            cz.msebera.android.httpclient.client.methods.CloseableHttpResponse response = client.execute(hostTarget, request, (cz.msebera.android.httpclient.protocol.HttpContext) null);
            // Cancelling right after execute stops the abort when the response came back in time.
            t.cancel();
            // Closing frees the connection; the status line is already read into the response, so
            // the check below still works.
            response.close();
            // Any status other than 401 on the first attempt ends the method with FAILURE, even a
            // 200.
            if (response.getStatusLine().getStatusCode() == 401) {
                    // Answer the digest challenge
                    cz.msebera.android.httpclient.Header challenge = response.getFirstHeader("WWW-Authenticate");
                    // DigestScheme reads the challenge, then builds an Authorization header from
                    // the credentials and this request. The header stays on the same request
                    // object that is resent.
                    cz.msebera.android.httpclient.impl.auth.DigestScheme digestScheme = new cz.msebera.android.httpclient.impl.auth.DigestScheme();
                    digestScheme.processChallenge(challenge);
                    cz.msebera.android.httpclient.Header authHeader = digestScheme.authenticate(new UsernamePasswordCredentials(username, password), request, httpContext);
                    request.addHeader(authHeader);
                boolean fileAttached = false;
                // Only requests of type cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase get the file attached. Other methods, or a
                // missing file, end here with FAILURE and no retry.
                if (request instanceof cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase) {
                    // Attach the local file as the request body.
                    cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase er = (cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase) request;
                    File file = new File(this.params.filePath);
                    if (file.exists()) {
                        cz.msebera.android.httpclient.entity.AbstractHttpEntity fileEntity = new cz.msebera.android.httpclient.entity.FileEntity(file, cz.msebera.android.httpclient.entity.ContentType.DEFAULT_BINARY);
                        fileEntity.setContentEncoding((String) null);
                        fileEntity.setChunked(false);
                        // The wrapper reports bytes sent to this task's onProgress.
                        er.setEntity(new app.camera.sdk.xml.ProgressRequestBody(fileEntity, this));
                        fileAttached = true;
                    }
                }

                if (fileAttached) {
                    request.addHeader("Accept", "*/*");
                    request.addHeader("Content-type", "application/x-www-form-urlencoded");
                    t = new Timer();

                    // A cancelled timer can't be reused, so the second request gets a new one.

                    t.schedule(new TimerTask() {

                        @Override

                        public void run() {

                            timeoutRequest.abort();

                        }

                    }, params.timeoutSeconds * 1000);
                    cz.msebera.android.httpclient.HttpResponse httpResponse = retryClient.execute(hostTarget, request, (cz.msebera.android.httpclient.protocol.HttpContext) null);

                    t.cancel();
                    // A 200 is parsed by the parent only when it has an entity; without one it
                    // keeps FAILURE. 400 maps to BAD_REQUEST, 401 (digest credentials rejected) to
                    // AUTH_FAILURE, and anything else, such as 500, to REFRESH_FAILURE.
                    switch (httpResponse.getStatusLine().getStatusCode()) {
                        case 200:
                            cz.msebera.android.httpclient.HttpEntity entity = httpResponse.getEntity();
                            if (entity != null) {
                                String responseContent = cz.msebera.android.httpclient.util.EntityUtils.toString(entity, Charset.forName("UTF-8"));
                                resultCode = contextRef.get().parseResponse(item, null, responseContent);
                            }


                            break;
                        case 400:
                            resultCode = ResultCode.BAD_REQUEST;
                            break;
                        case 401:
                            resultCode = ResultCode.AUTH_FAILURE;
                            break;
                        default:
                            resultCode = ResultCode.REFRESH_FAILURE;
                            break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception skipped the cancels above, this stops the pending timer, so
        // timeoutRequest.abort() is not run after the method has returned.
        if (t != null) {
            t.cancel();
        }
        // closeQuietly ignores errors on close, so a failing close does not replace the result.
        IOUtils.closeQuietly(client);
        IOUtils.closeQuietly(retryClient);
        uploadResult.setResponseCode(resultCode);
        return uploadResult;
    }


    /**
     * Both upload paths call this. A value equal to the last one, such as 25 then 25, is ignored,
     * so the listener sees each change once.
     */
    @Override
    public void onProgress(int percent) {
        //Only update if our progess changed!
        if (percent != progress) {
            if (listenerRef != null) {
                listenerRef.get().onUploadProgress(this, contextRef.get(), item, percent);
            }
            // Updated even when no listener is left, so later duplicates stay filtered.
            progress = percent;
        }
    }


    /**
     * Contains upload parameters.
     */
    public static class UploadParams {

        /**
         * Only written to the debug log when uploadFile fails.
         */
        public String key;
        public String filePath;
        /**
         * Used only by sendRequest, as the host of its port-80 target.
         */
        public String host;
        /**
         * Seconds. sendRequest turns it into milliseconds for its abort timers (30 gives 30000),
         * and uploadFile passes it to createClient.
         */
        public long timeoutSeconds;

        public String name;
        public String fileName;
        public String url;
        public String method;
        /**
         * True picks uploadFile and false picks sendRequest; multipart and streamData matter only
         * to uploadFile.
         */
        public boolean upload;
        public boolean streamData;
        public boolean multipart;

        /**
         * The parameters put multipart before streamData, unlike the field order above, so callers
         * must pass them in this order.
         */
        public UploadParams(String key, String filePath, String host, long timeoutSeconds, String name, String fileName, String url, String method, boolean upload, boolean multipart, boolean streamData) {
            this.key = key;
            this.filePath = filePath;
            this.host = host;
            this.timeoutSeconds = timeoutSeconds;
            this.name = name;
            this.fileName = fileName;
            this.url = url;
            this.method = method;
            this.upload = upload;
            this.multipart = multipart;
            this.streamData = streamData;
        }
    }

    /**
     * Contains upload response.
     */
    public class UploadResult extends ApiResponse {

    }
}
