/*
 * Runs one HTTP call for an upgrade-center item on the shared thread pool and reports the outcome
 * to a weakly held listener. The item supplies the URL, method, address and credentials.
 * performRequest checks connectivity, sends the request with basic credentials, answers a digest
 * challenge with one resend, and maps the status to a ResultCode. onPostExecute then routes the
 * result to one listener callback. The constructor starts the task itself.
 */
package app.upgrade.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.camera.config.CameraSessionController;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;

import app.util.WeakValue;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class UpgradeItemSettingsTask extends HttpRequestTask {

    /**
     * Weak references, so a pending request keeps neither the listener nor the item alive; either
     * may be gone when results arrive.
     */
    public WeakValue<Listener> listenerRef;
    public WeakValue<UpgradeCenterItem> itemRef;
    /**
     * Opaque argument given to the item when it builds the URL and handed back unchanged in
     * onSuccess.
     */
    public Object extra;
    public UpgradeCenterItem.TaskItem operation;

    /**
     * Response carrying the body text; payload stays null without a body or on a non-200 status.
     */
    public class Result extends ApiResponse {
        public String payload;
    }

    /**
     * At most one callback fires per task, and none if the task was cancelled or the listener
     * collected.
     */
    public interface Listener {
        void onError(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, ResultCode resultCode);
        void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, Object extra, String payload);
        void onCapabilities(UpgradeItemSettingsTask task, UpgradeCenterItem item, String payload);
    }

    @Override
    public String getTag() { 
        return "UpgradeCenterItemSettingsTask"; 
    }

    /**
     * Returns an empty string once the item has been collected.
     */
    @Override
    public String getUrl() {
        UpgradeCenterItem item = this.itemRef.get();
        if (item != null) {
            return item.getTaskMessage(this.operation, this.extra);
        }
        return "";
    }

    /**
     * An empty method string ends up as a GET in performRequest.
     */
    @Override
    public String getMethod() {
        UpgradeCenterItem item = this.itemRef.get();
        if (item != null) {
            return item.getTaskHttpMethod(this.operation);
        }
        return "";
    }

    @Override
    public ApiResponse createResponse() {
        return new Result();
    }

    /**
     * Runs on the main thread after doInBackground. A null result or an unsuccessful code goes to
     * onError, with a null code when the result is null. On success, the capabilities operation
     * gets its own callback without operation or extra.
     */
    @Override
    public void onPostExecute(Object object) {
        Result result = (Result) object;
        if (!isCancelled()) {
            if (result == null || !result.isSuccess()) {
                ResultCode errorCode = result != null ? result.getResponseCode() : null;
                Listener listener = this.listenerRef.get();
                if (listener != null) {
                    listener.onError(this, this.itemRef.get(), this.operation, errorCode);
                    return;
                }
                return;
            }
            Listener listener = this.listenerRef.get();
            if (listener == null) {
                return;
            }
            if (this.operation == UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities) {
                listener.onCapabilities(this, this.itemRef.get(), result.payload);
            } else {
                listener.onSuccess(this, this.itemRef.get(), this.operation, this.extra, result.payload);
            }
        }
    }

    public UpgradeItemSettingsTask(UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, Object extra, Listener listener) {
        super(0);

        this.itemRef = new WeakValue<>(item);
        this.operation = operation;
        this.listenerRef = new WeakValue<>(listener);
        this.extra = extra;

        // Starts at once on the shared pool, so every field above must already be set; the
        // background thread reads them through getUrl and getMethod.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    @Override
    public ApiResponse doInBackground(Void[] parms) {
        return performRequest();
    }

    /**
     * Sends the request synchronously on the calling thread. Returns null only when getUrl returns
     * null.
     */
    public Result performRequest() {

        String url = getUrl();
        String method = getMethod();
        String responseString = null;
        if (url == null)
            return null;

        Result getResult = new Result();
        ConnectivityManager connMgr = (ConnectivityManager) CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Without a connected network, fails fast with NETWORK_FAILURE and opens no connection.
        if (networkInfo == null || !networkInfo.isConnected()) {
            getResult.setResponseCode(ResultCode.NETWORK_FAILURE);
            return getResult;
        }
        // Both 5-second limits apply to both clients built below: options without credentials, and
        // authClient with them.
        cz.msebera.android.httpclient.client.config.RequestConfig.Builder config = cz.msebera.android.httpclient.client.config.RequestConfig.custom();
        config.setConnectTimeout(5000);
        config.setConnectionRequestTimeout(5000);
        HttpClientBuilder optionsBuilder = HttpClientBuilder.create();
        optionsBuilder.setDefaultRequestConfig(config.build());
        CloseableHttpClient options = optionsBuilder.build();
        cz.msebera.android.httpclient.protocol.BasicHttpContext context = new cz.msebera.android.httpclient.protocol.BasicHttpContext();

        HttpRequestBase request;
        cz.msebera.android.httpclient.HttpResponse response;
        HttpHost host = null;
        WeakReference weakReference = this.itemRef;
        // With a live item that has an address, the request goes to that address on port 80 over
        // http; otherwise the URL alone picks the target.
        if (!(weakReference == null || weakReference.get() == null || ((UpgradeCenterItem) this.itemRef.get()).getAddress() == null)) {
            host = new HttpHost(((UpgradeCenterItem) this.itemRef.get()).getAddress(), 80, "http");
        }
        int i = -1;
        // The hash test only narrows the match and equals confirms it, so only POST and PUT get
        // their own request types. For example, "DELETE" leaves i at -1 and builds an HttpGet.
        int hashCode = method.hashCode();
        if (hashCode != 79599) {
            if (hashCode == 2461856 && method.equals("POST")) {
                i = 0;
            }
        } else if (method.equals("PUT")) {
            i = 1;
        }
        if (i != 0) {
            request = i != 1 ? new cz.msebera.android.httpclient.client.methods.HttpGet(url) : new HttpPut(url);
        } else {
            request = new HttpPost(url);
        }
        // Credentials stay as empty strings when the item has been collected.
        String tmpUsername = "";
        String tmpPassword = tmpUsername;
        Object obj = this.itemRef.get();
        if (obj != null) {
            tmpUsername = ((UpgradeCenterItem) this.itemRef.get()).getUserName();
            tmpPassword = ((UpgradeCenterItem) this.itemRef.get()).getPassword();
        }
        cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider cache = new cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider();
        cz.msebera.android.httpclient.auth.UsernamePasswordCredentials cred = new cz.msebera.android.httpclient.auth.UsernamePasswordCredentials(tmpUsername, tmpPassword);
        // AuthScope.ANY offers these credentials to any host or realm that challenges authClient.
        cache.setCredentials(cz.msebera.android.httpclient.auth.AuthScope.ANY, cred);
        HttpClientBuilder authBuilder = HttpClientBuilder.create();
        authBuilder.setDefaultRequestConfig(config.build());
        authBuilder.setDefaultCredentialsProvider(cache);
        CloseableHttpClient authClient = authBuilder.build();

        int statusCode;
        try {
            if (host == null) {
                response = authClient.execute(request);
            } else {
                response = authClient.execute(host, request, (cz.msebera.android.httpclient.protocol.HttpContext) null);
            }

            // Answer a 401 challenge with a digest-authenticated retry
            if (response.getStatusLine().getStatusCode() == 401) {
                String str = "WWW-Authenticate";
                cz.msebera.android.httpclient.Header header = response.getFirstHeader(str);
                // Without this header, the 401 response is kept and later maps to AUTH_FAILURE.
                // Otherwise the digest header is added to the same request, which is resent once
                // through options. If that resend throws, the 401 response stays current.
                if (header != null) {
                    cz.msebera.android.httpclient.impl.auth.DigestScheme authState = new cz.msebera.android.httpclient.impl.auth.DigestScheme();
                    try {
                        authState.processChallenge(header);
                    } catch (MalformedChallengeException e) {
                        e.printStackTrace();
                    }

                    cred = new cz.msebera.android.httpclient.auth.UsernamePasswordCredentials(tmpUsername, tmpPassword);

                    try {
                        request.addHeader(authState.authenticate(cred, request, context));
                    } catch (cz.msebera.android.httpclient.auth.AuthenticationException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        response = options.execute(host, request);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            statusCode = response.getStatusLine().getStatusCode();
            cz.msebera.android.httpclient.HttpEntity body = response.getEntity();
            if (body != null) {
                try {
                    responseString = cz.msebera.android.httpclient.util.EntityUtils.toString(body, Charset.forName("UTF-8"));
                }  catch (IOException e2) {
                    e2.printStackTrace();
                    // Rethrowing sends a body read failure to the outer catch, so it counts as 400
                    // even after a 200 status line.
                    throw e2;
                }
            }
        } catch (IOException e) {
            // Any IO failure while sending or reading is reported as status 400, which becomes
            // BAD_REQUEST.
            statusCode = 400;
        } finally {
            // Both clients are closed in every case; a close error is only printed and leaves the
            // result unchanged.
            try {
                options.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                authClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 400 maps to BAD_REQUEST and 401 to AUTH_FAILURE. Any other status besides 200, such as
        // 201 or 500, maps to REFRESH_FAILURE.
        if (statusCode != 200) {
            switch (statusCode) {
                case 400:
                    getResult.setResponseCode(ResultCode.BAD_REQUEST);
                    break;
                case 401:
                    getResult.setResponseCode(ResultCode.AUTH_FAILURE);
                    break;
                default:
                    getResult.setResponseCode(ResultCode.REFRESH_FAILURE);
                    break;
            }
        } else {
            getResult.setResponseCode(ResultCode.SUCCESS);
            if (responseString != null) {
                getResult.payload = responseString;
            }
        }
        return getResult;
    }
}
