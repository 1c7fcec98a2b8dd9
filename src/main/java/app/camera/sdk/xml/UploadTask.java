package app.camera.sdk.xml;

import app.upgrade.camera.UpgradeCenterItem;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.util.ColorUtils;
import app.util.DataReceivedCallback;
import app.util.LogConfig;
import app.util.MultipartBody;
import app.util.ProgressRequestBody;
import f.a.a.a.AppUtils;

import h.a.a.a.g0.s;
import h.a.a.a.m_2;
import h.a.a.a.o0.h.r;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import m.a0;
import m.b0;
import m.c0;
import m.e0;
import m.f0;
import m.i0;
import m.k0;
import m.x;

/**
 * Task that uploads a file and reports its state to an UploadListener.
 */
public class UploadTask extends DownloadTaskBase implements ProgressCallback {
    public UploadParams params;
    public WeakReference<UpgradeCenterItem> contextRef;
    public WeakReference<UploadListener> listenerRef;
    public int progress;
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

    @Override
    public Object doInBackground(Object[] objects) {
        Void[] voids = (Void[]) objects;
        UploadResult result = null;
        // Started is reported before any check, so the listener hears it even when the upload
        // fails early.
        listenerRef.get().onUploadStarted(this, contextRef.get(), item);
        try {
            // Both methods catch their own exceptions. This catch covers what escapes them, such
            // as a NullPointerException when the weak context reference has been cleared.
            result = params.upload ? uploadFile(params, contextRef.get().getUserName(), contextRef.get().getPassword()) : sendRequest(params, contextRef.get().getUserName(), contextRef.get().getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onPostExecute(Object result) {
        boolean isSuccess = ((UploadResult) result).isSuccess();
        if (listenerRef != null) {
            if (isSuccess) {
                listenerRef.get().onUploadSucceeded(this, contextRef.get(), item);
            } else {
                listenerRef.get().onUploadFailed(this, contextRef.get(), item);
            }
        }
        // Clearing the reference after the final callback makes onProgress stop reporting to the
        // listener.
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
        ResultCode resultCode = ResultCode.FAILURE;
        UploadTask.UploadResult uploadResult = new UploadTask.UploadResult();
        try {
            // A null fileName fails before any client is built, even in the non-multipart path,
            // which never reads it.
            if (params.fileName == null) {
                uploadResult.setResponseCode(resultCode);
                return uploadResult;
            }
            c0 client = ColorUtils.createClient(username, password, params.timeoutSeconds);
            File file = new File(params.filePath);
            if (!file.exists()) {
                uploadResult.setResponseCode(resultCode);
                return uploadResult;
            }

            //Create body and specify the type of contentType
            ProgressRequestBody rfile;
            // This reads this.params rather than the argument. Both are the same object when
            // called from doInBackground.
            if (this.params.multipart) {
                // A fresh random boundary per request makes a clash with the file bytes unlikely.
                String boundary = UUID.randomUUID().toString();
                a0 type = b0.e_3;
                ArrayList<b0.b_2> parts = new ArrayList<>();
                n.i_2 boundaryBytes = n.i_2.k(boundary);
                a0 formType = b0.f;
                if (formType == null) {
                    throw new NullPointerException("type == null");
                }
                if (!formType.b_5.equals("multipart")) {
                    throw new IllegalArgumentException("multipart != " + formType);
                }

                //Add form parameters.
                String name = params.name;
                String fileName = params.fileName;
                a0 mediaType = a0.b("application/octet-stream");
                i0 body = new i0(mediaType, file);
                // In multipart mode name is required. The exception is caught below, and the
                // result stays FAILURE.
                if (name == null) {
                    throw new NullPointerException("name == null");
                }
                StringBuilder disposition = new StringBuilder("form-data; name=");
                b0.e(disposition, name);
                if (fileName != null) {
                    disposition.append("; filename=");
                    b0.e(disposition, fileName);
                }
                x.a headersBuilder = new x.a();
                String dispositionValue = disposition.toString();
                x.a("Content-Disposition");
                // The builder list holds alternating header names and values, so the name must be
                // added before its value.
                headersBuilder.a.add("Content-Disposition");
                headersBuilder.a.add(dispositionValue.trim());
                parts.add(b0.b_2.a(new x(headersBuilder), body));
                if (parts.isEmpty()) {
                    throw new IllegalStateException("Multipart body must have at least one part.");
                }
                // The task is also given to MultipartBody as its ProgressCallback. onProgress
                // drops repeated percentages whichever path reports them.
                MultipartBody requestBody = new MultipartBody(boundaryBytes, formType, parts, true, this);

                ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long uploadProgress, long totalUpload) {
                        // Dividing as double keeps the fraction; long division would stay 0 until
                        // the last byte. For example, 512 of 2048 bytes gives 25. A zero total
                        // with zero sent gives NaN, which casts to 0.
                        UploadTask.this.onProgress((int) (uploadProgress / (double) totalUpload * 100.0));
                    }
                };
                rfile = new ProgressRequestBody(requestBody, progressListener);

            } else {
                a0 mediaType = a0.b("application/octet-stream");
                i0 requestBody = new i0(mediaType, file);
                ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long uploadProgress, long totalUpload) {
                        UploadTask.this.onProgress((int) (uploadProgress / (double) totalUpload * 100.0));
                    }
                };

                rfile = new ProgressRequestBody(requestBody, progressListener);
            }

            f0.a requestBuilder = new f0.a();
            requestBuilder.e(params.url);
            requestBuilder.c(this.params.method, rfile);

            // Execute the request.
            f0 request = requestBuilder.a();
            e0 response = (e0) client.a(request);
            k0 resp = response.b();
            boolean success = resp.f();
            if (success) {
                boolean handled = false;
                if (this.params.streamData) {
                    handled = ColorUtils.handleResponse(resp, new DataReceivedCallback() {
                        @Override
                        public void onDataReceived(List<String> data) {
                            LogConfig.INSTANCE.write(LogConfig.LogType.CC_LOG_TYPE_UPGRADE_CENTER, "onRecievedData : %s", Arrays.toString(data.toArray()));
                            // The listener may already be collected, or cleared by onPostExecute,
                            // hence both checks.
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onUploadDataReceived(UploadTask.this, contextRef.get(), item, data);
                            }
                        }
                    });
                }
                // A stream handled by handleResponse, or a response whose body is null, counts as
                // SUCCESS without parsing.
                if (!handled && resp.h != null) {
                    resultCode = contextRef.get().parseResponse(item, resp, resp.h.o());
                } else {
                    resultCode = ResultCode.SUCCESS;
                }

            }

        } catch (Exception e) {
            // Logs the parameters for diagnosis. resultCode stays FAILURE.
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

        ResultCode resultCode = ResultCode.FAILURE;
        UploadTask.UploadResult uploadResult = new UploadTask.UploadResult();

        // These builder values are fixed at 5 * 1000 = 5000 and do not follow
        // params.timeoutSeconds; that value only drives the timers below.
        h.a.a.a.h0.l.a.a_2 clientBuilder = h.a.a.a.h0.l.a.a();
        clientBuilder.n = 5 * 1000;
        clientBuilder.m = 5 * 1000;

        r requestBuilder = new r();
        requestBuilder.b = clientBuilder.a();
        h.a.a.a.o0.h.g_2 client = requestBuilder.a();

        // A second client from the same builder sends the authenticated retry.
        h.a.a.a.o0.h.g_2 retryClient = requestBuilder.a();
        // Execution context used by the digest authentication
        h.a.a.a.t0.a httpContext = new h.a.a.a.t0.a();

        // Target host
        m_2 hostTarget = new m_2(params.host, 80, "http");
        h.a.a.a.h0.n.k_2 request = null;
        // Methods are matched case-sensitively. Anything other than "POST" or "PUT" uses the
        // default request type.
        switch (params.method) {
            case "POST":
                request = new h.a.a.a.h0.n.i_2(params.url);
                break;
            case "PUT":
                request = new h.a.a.a.h0.n.j_2(params.url);
                break;
            default:
                request = new h.a.a.a.h0.n.g_2(params.url);
                break;
        }

        final h.a.a.a.h0.n.k_2 timeoutRequest = request;
        Timer t = new Timer();

        try {

            // If the call hasn't returned after timeoutSeconds * 1000 ms (30 s gives 30000), the
            // timer runs timeoutRequest.d() on its own thread. t.cancel() stops it once the call
            // returns.
            t.schedule(new TimerTask() {

                @Override

                public void run() {

                    timeoutRequest.d();

                }

            }, params.timeoutSeconds * 1000);

            // Make initial request without authentication to collect the WWW-Authenticate header.
            h.a.a.a.h0.n.c response = client.b(hostTarget, request, null);
            t.cancel();
            // Only a 401 leads on to the authenticated retry. Any other status, even a 200 from
            // this first unauthenticated call, leaves the result at FAILURE.
            if (response.y0().a() == 401) {
                    // Answer the digest challenge
                    h.a.a.a.e challenge = response.i0("WWW-Authenticate");
                    h.a.a.a.o0.g.d digestScheme = new h.a.a.a.o0.g.d();
                    digestScheme.c(challenge);
                    // The digest header is computed from the parsed challenge, the credentials and
                    // the context. It is then added to the same request object, which is sent
                    // again below.
                    h.a.a.a.e authHeader = digestScheme.d(new s(username, password), request, httpContext);
                    request.Y(authHeader);
                boolean fileAttached = false;
                // Only requests of type h.a.a.a.h0.n.e get the file attached. Other methods, or a
                // missing file, end here with FAILURE and no retry.
                if (request instanceof h.a.a.a.h0.n.e) {
                    // Attach the local file as the request body.
                    h.a.a.a.h0.n.e er = (h.a.a.a.h0.n.e) request;
                    File file = new File(this.params.filePath);
                    if (file.exists()) {
                        h.a.a.a.m0.a fileEntity = new h.a.a.a.m0.f_2(file, h.a.a.a.m0.e.j);
                        fileEntity.c_3 = null;
                        fileEntity.d = false;
                        // Passes this task as the progress callback for the request body.
                        er.i = new ProgressHttpEntity(fileEntity, this);
                        fileAttached = true;
                    }
                }

                if (fileAttached) {
                    request.p0("Accept", "*/*");
                    request.p0("Content-type", "application/x-www-form-urlencoded");
                    t = new Timer();

                    // A cancelled timer can't be reused, so the second request gets a new one.

                    t.schedule(new TimerTask() {

                        @Override

                        public void run() {

                            timeoutRequest.d();

                        }

                    }, params.timeoutSeconds * 1000);
                    h.a.a.a.r httpResponse = retryClient.b(hostTarget, request, null);

                    t.cancel();
                    // A 200 with no entity keeps FAILURE. A 401 here means the digest answer was
                    // rejected. Any other status maps to REFRESH_FAILURE.
                    switch (httpResponse.y0().a()) {
                        case 200:
                            h.a.a.a.j_2 entity = httpResponse.j();
                            if (entity != null) {
                                String responseContent = h.a.a.a.v0.c.e(entity, Charset.forName("UTF-8"));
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
        // timeoutRequest.d() is not run after the method has returned.
        if (t != null) {
            t.cancel();
        }
        uploadResult.setResponseCode(resultCode);
        return uploadResult;
    }

    @Override
    public void onProgress(int percent) {
        //Only update if our progess changed!
        if (percent != progress) {
            if (listenerRef != null) {
                listenerRef.get().onUploadProgress(this, contextRef.get(), item, percent);
            }
            progress = percent;
        }
    }


    /**
     * Contains upload parameters.
     */
    public static class UploadParams {

        public String key;
        public String filePath;
        public String host;
        /**
         * Given in seconds. sendRequest multiplies it by 1000 for its timers, while uploadFile
         * passes it unchanged to createClient.
         */
        public long timeoutSeconds;

        public String name;
        public String fileName;
        public String url;
        public String method;
        public boolean upload;
        public boolean streamData;
        public boolean multipart;

        /**
         * Arguments take multipart before streamData, the reverse of the field order, so callers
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
