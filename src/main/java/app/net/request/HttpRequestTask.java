/*
 * Base class for one-shot HTTP calls run on an AsyncTask background thread. doInBackground creates
 * the response object, fetches the auth and device tokens when requiresAuth is true, and checks
 * for an active network. It then calls executeRequest, which builds the body, opens and configures
 * the connection, writes the body and reads the status through readResponse. Subclasses supply the
 * URL, method, tag and response type, and may override getBody, readResponse, configureConnection
 * and the auth and security flags. The response field exists before readResponse runs, so subclass
 * readers can fill it, and its code is then set from whatever executeRequest returns.
 */
package app.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import app.util.RequestException;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.camera.config.CameraSessionController;
import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class HttpRequestTask<Response extends ApiResponse> extends AsyncTask<Void, Void, Response> {
    /**
     * Connect timeout in milliseconds; the read timeout comes from a resource through
     * getReadTimeout.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Number of extra attempts allowed after an EOFException; the no-argument constructor leaves
     * it at 0.
     */
    public int maxRetries;
    /**
     * Created in doInBackground, filled by subclass readResponse implementations, and returned to
     * onPostExecute.
     */
    public Response response = null;

    public HttpRequestTask(Integer maxRetries) {
        this.maxRetries = maxRetries;
    }

    public HttpRequestTask() {
    }

    public abstract Response createResponse();

    public abstract String getTag();

    public abstract String getUrl();

    public Integer getReadTimeout() {
        return CameraSessionController.instance.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT);
    }

    public abstract String getMethod();

    /**
     * Null means there is no request body, so openConnection skips output mode and writeBody only
     * connects.
     */
    public byte[] getBody() {
        return null;
    }

    public boolean requiresAuth() {
        return true;
    }

    public boolean requiresSecure() {
        return true;
    }

    public String getString2(int resId) {
        return CameraSessionController.instance.context.getString(resId);
    }

    public final HttpURLConnection openConnection(String authToken, String deviceToken, int retries, byte[] body)
            throws RequestException, IOException {
        String requestUrl = getUrl();
        if (requestUrl != null) {
            URL url = new URL(requestUrl);
            // A plain http URL is refused for secure tasks unless the resource flag allows
            // insecure connections; executeRequest turns the RequestException into
            // INSECURE_CONNECTION.
            if (requiresSecure() && url.getProtocol().equalsIgnoreCase("http") && !CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                throw new RequestException("Cannot use an insecure URL for secure connections");
            }
            HttpURLConnection connection = null;
            try {
                if (CameraSessionController.instance.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                    // When insecure connections are allowed, https connections get a verifier that
                    // forwards every check to the default verifier.
                    final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                        @Override
                        public boolean verify(final String hostname, final SSLSession sslSession) {
                            return defaultVerifier.verify(hostname, sslSession);
                        }
                    };
                    HttpsURLConnection sslConnection = (HttpsURLConnection) url.openConnection();
                    sslConnection.setHostnameVerifier(hostnameVerifier);
                    connection = sslConnection;
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setReadTimeout(getReadTimeout());
                // On a retry, the request asks the server to close the connection after the
                // response instead of keeping it open for reuse.
                if (retries > 0) {
                    connection.setRequestProperty("Connection", "close");
                }
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setRequestMethod(getMethod());
                if (requiresAuth()) {
                    connection.addRequestProperty("Authorization", authToken);
                    connection.addRequestProperty("X-Device-ID", deviceToken);
                }

                // allow any connection customization we want
                configureConnection(connection);

                if (body != null) {
                    connection.setDoOutput(true);
                    // Fixed-length streaming must be set before connect, which writeBody calls
                    // next, and the length must be the exact byte count of the body.
                    connection.setFixedLengthStreamingMode(body.length);
                }
                return connection;
            } catch (IOException e) {
                if (connection != null) {
                    connection.disconnect();
                }
                throw e;
            }
        } else {
            // A null URL from getUrl marks the task as unsupported, and executeRequest reports it
            // as FAILURE.
            throw new MalformedURLException("Task not supported");
        }
    }

    public void configureConnection(HttpURLConnection connection) {
    }

    public final void writeBody(HttpURLConnection connection, byte[] contentToWrite) throws IOException {
        // connect runs even without a body, so a request with no body is still sent before
        // readResponse asks for the status.
        connection.connect();

        if (contentToWrite != null) {
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(connection.getOutputStream());
                out.write(contentToWrite);
                out.flush();
                out.close();
            } catch (IOException e) {
                // A failure while closing is only logged, so the original write error is the one
                // rethrown.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeException) {
                        AppUtils.log(CameraSessionController.instance.context, getTag(), "closeOutput: " + closeException.toString());
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Returns null when cancelled. An EOFException is rethrown; if the status otherwise cannot be
     * read, -1 stays and maps to FAILURE.
     */
    public ResultCode readResponse(HttpURLConnection connection) throws IOException, org.json.JSONException {
        if (!isCancelled()) {
            int responseCode = -1;
            try {
                responseCode = connection.getResponseCode();
            } catch (EOFException e) {
                throw e;
            } catch (Exception e) {
                AppUtils.logDebug("DEBUG_LOG", e.getMessage());
            }
            return toResultCode(responseCode);
        } else {
            return null;
        }
    }

    /**
     * Only 200, 401 and 426 have their own codes; for example, 404, 500 or the -1 placeholder all
     * give FAILURE.
     */
    public ResultCode toResultCode(int responseCode) {
        switch (responseCode) {
            case 200:
                return ResultCode.SUCCESS;
            case 401:
                return ResultCode.AUTH_FAILURE;
            case 426:
                return ResultCode.UPGRADE_REQUIRED;
            default:
                return ResultCode.FAILURE;
        }
    }

    public final ResultCode executeRequest(String authToken, String deviceToken, int retries) {
        // Worked example with maxRetries 2: attempts run with retries 0, 1 and 2, and an
        // EOFException on the third attempt gives MAX_RETRIES_REACHED.
        if (retries > maxRetries) {
            return ResultCode.MAX_RETRIES_REACHED;
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = getBody();
            connection = openConnection(authToken, deviceToken, retries, body);
            writeBody(connection, body);

            return readResponse(connection);
        } catch (RequestException e) {
            AppUtils.log(CameraSessionController.instance.context, getTag(), "executeRequest: " + e.toString());
            return ResultCode.INSECURE_CONNECTION;
        } catch (EOFException e) {
            AppUtils.log(CameraSessionController.instance.context, getTag(), e.toString());

            if (retries < maxRetries) {
                // Disconnecting and clearing the reference before recursing keeps this call's
                // finally block from disconnecting the same connection a second time.
                if(connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                return executeRequest(authToken, deviceToken, retries + 1);
            } else {
                return ResultCode.MAX_RETRIES_REACHED;
            }
        } catch (Exception e) {
            AppUtils.log(CameraSessionController.instance.context, getTag(), "executeRequest: " + e.toString());
            return ResultCode.FAILURE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public Response doInBackground(Void... params) {
        // Created first so that an early auth or network failure still returns a response that
        // carries a code.
        response = createResponse();

        String authToken = null;
        String deviceToken = null;

        if (requiresAuth()) {
            authToken = AppUtils.getAuthToken(CameraSessionController.instance.context);
            deviceToken = AppUtils.getDeviceId(CameraSessionController.instance.context);
            // If either token is missing, the network is skipped entirely and AUTH_FAILURE is
            // reported.
            if (authToken == null || deviceToken == null) {
                response.setResponseCode(ResultCode.AUTH_FAILURE);
                return response;
            }
        }
        ConnectivityManager conMan = (ConnectivityManager) CameraSessionController.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Without an active, connected network no request is attempted and NETWORK_FAILURE is
        // reported.
        if (netInfo != null && netInfo.isConnected()) {
            response.setResponseCode(executeRequest(authToken, deviceToken, 0));
        } else {
            response.setResponseCode(ResultCode.NETWORK_FAILURE);
        }

        return response;
    }
}
