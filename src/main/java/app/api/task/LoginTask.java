/*
 * Runs a login request on a background thread and hands the outcome to a callback on the main
 * thread. doInBackground checks connectivity, builds a GET URL from the request's credentials and
 * device details, and opens an HTTP or HTTPS connection according to a boolean resource. It then
 * parses the JSON reply into a LoginResult, storing the token through AppUtils on success.
 * Failures are mapped to a ResultCode rather than thrown, and a task cancelled after connecting
 * yields null. onPostExecute forwards the result unless the task was cancelled or no callback was
 * set.
 */
package app.api.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoginTask extends AsyncTask<LoginTask.LoginRequest, Void, LoginTask.LoginResult>
{
    // Member variables
    public Context context = null;
    /**
     * May be null, in which case the finished result is simply dropped.
     */
    public LoginCallback callback = null;

    // Constructor
    public LoginTask(Context context, LoginCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(LoginResult result)
    {

        // A task cancelled mid-run may have produced a null result, so nothing reaches the
        // callback once cancel has been requested.
        if (!isCancelled())
        {
            if (callback != null)
            {
                callback.onLoginResult(result);
            }
        }
    }

    @Override
    public LoginResult doInBackground(LoginRequest... loginRequest)
    {
        LoginResult result = null;

        // LOGIN_FAILURE is the catch-all outcome for any failure that has no more specific
        // ResultCode, and it is reused by the parse, exception and close paths below.
        ResultCode errorStatus = ResultCode.LOGIN_FAILURE;
        ResultCode status = errorStatus;

        String responseString = null;
        InputStream is = null;
        JsonReader jr = null;
        HttpURLConnection conn = null;

        // execute must be given at least one request, and only the first is used. The result is
        // created before any checks so that every path except cancellation returns a non-null
        // result with its status set.
        result = new LoginResult(loginRequest[0]);
        // Stays false unless the reply carries a non-null value for the GDPR field.
        Boolean gdprAccepted = false;

        // Check network connectivity
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, so no request is attempted and the
        // status becomes NETWORK_FAILURE.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
        {
            AppUtils.log(context, "LoginTask", "username: " + loginRequest[0].getUsername());
            AppUtils.log(context, "LoginTask", "password: ********");
            AppUtils.log(context, "LoginTask", "registrationId:" + loginRequest[0].getNotifyToken());

            AppUtils.log(context, "LoginTask", "app_descr: " + context.getResources().getString(StringRes.app_descr));
            AppUtils.log(context, "LoginTask", "device_id: " + AppUtils.getDeviceId(context));
            AppUtils.log(context, "LoginTask", "device_os: " + context.getResources().getString(StringRes.device_os));
            AppUtils.log(context, "LoginTask", "device_swver: " + Build.VERSION.RELEASE);
            AppUtils.log(context, "LoginTask", "device_brand: " + Build.BRAND);
            AppUtils.log(context, "LoginTask", "device_model: " + Build.MODEL);

            try
            {
                String urlParameters = "";

                // The two branches build the same query string. The only difference is that a
                // secretkey parameter follows the password when the request holds a secret key.
                if (LoginRequest.peekSecretKey(loginRequest[0]) == null)
                {
                    // If any value passed to URLEncoder.encode is null, it throws
                    // NullPointerException, which the catch below turns into LOGIN_FAILURE.
                    urlParameters += "&username=" + URLEncoder.encode(loginRequest[0].getUsername(), "UTF-8");
                    urlParameters += "&password=" + URLEncoder.encode(loginRequest[0].getPassword(), "UTF-8");
                    urlParameters += "&notify_token=" + URLEncoder.encode(loginRequest[0].getNotifyToken(), "UTF-8");
                    urlParameters += "&app_descr=" + URLEncoder.encode(context.getResources().getString(StringRes.app_descr), "UTF-8");
                    urlParameters += "&device_id=" + URLEncoder.encode(AppUtils.getDeviceId(context), "UTF-8");
                    urlParameters += "&device_os=" + URLEncoder.encode(context.getResources().getString(StringRes.device_os), "UTF-8");
                    urlParameters += "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                    urlParameters += "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8");
                    urlParameters += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                }
                else
                {
                    urlParameters += "&username=" + URLEncoder.encode(loginRequest[0].getUsername(), "UTF-8");
                    urlParameters += "&password=" + URLEncoder.encode(loginRequest[0].getPassword(), "UTF-8");
                    urlParameters += "&secretkey=" + URLEncoder.encode(loginRequest[0].getSecretKey(), "UTF-8");
                    urlParameters += "&notify_token=" + URLEncoder.encode(loginRequest[0].getNotifyToken(), "UTF-8");
                    urlParameters += "&app_descr=" + URLEncoder.encode(context.getResources().getString(StringRes.app_descr), "UTF-8");
                    urlParameters += "&device_id=" + URLEncoder.encode(AppUtils.getDeviceId(context), "UTF-8");
                    urlParameters += "&device_os=" + URLEncoder.encode(context.getResources().getString(StringRes.device_os), "UTF-8");
                    urlParameters += "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                    urlParameters += "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8");
                    urlParameters += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                }

                // The host-name resource is substituted into the login URL format, and the
                // parameters are appended directly after it. Each parameter already starts with
                // '&'.
                URL url = new URL(String.format(context.getResources().getString(StringRes.api_url_login), context.getResources().getString(StringRes.api_url_host_name)) + urlParameters);

                // Here is where we figure out whether to allow http (insecure) connections or not
                if (url.getProtocol().equalsIgnoreCase("http"))
                {
                    // HTTP (Insecure) connections are NOT allowed - report an error
                    if (!context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))
                    {
                        // The early return still runs the finally block, which has nothing to
                        // close because no connection has been opened yet.
                        status = ResultCode.INSECURE_CONNECTION;
                        result.setStatus(status);

                        return result;
                    }
                    // HTTP (Insecure) connections ARE allowed - continue
                    else
                    {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                }
                // Else - default HTTPS
                else
                {
                    // Insecure connections allowed over HTTPS - hostname verification by the platform default
                    if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
                    {
                        // The verifier installed below passes every check to the platform default
                        // captured here, so hostname checking gives the same verdicts as without
                        // it.
                        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        HostnameVerifier allHostsValid = new HostnameVerifier()
                        {
                            @Override
                            public boolean verify(String hostname, SSLSession session)
                            {
                                return defaultVerifier.verify(hostname, session);
                            }
                        };

                        HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                        conn = httpsConn;

                        // The verifier must be set before connect() is called, or the default one
                        // is used for the handshake.
                        httpsConn.setHostnameVerifier(allHostsValid);
                    }
                    // Otherwise - regular connection with normal verification
                    else
                    {
                        conn = (HttpURLConnection)url.openConnection();
                    }
                }

                // The read timeout comes from an integer resource, while the connect timeout is
                // fixed at 15000 ms, i.e. 15 seconds.
                conn.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.connect();

                // If the task was cancelled while connecting, the response is not read and null is
                // returned, which signals the cancellation.
                if (!isCancelled())
                {
                    int responseCode = conn.getResponseCode();
                    // This is set when the reply has a "data" field. It only decides the outcome
                    // when no token was received.
                    boolean isMFA = false;

                    AppUtils.log(context, "LoginTask", "Response Code: " + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        is = conn.getInputStream();
                        jr = new JsonReader(new InputStreamReader(is, "UTF-8"));

                        // Any reply body that is not a JSON object is rejected by the
                        // ParseException below, which ends as LOGIN_FAILURE.
                        if (jr.peek() == JsonToken.BEGIN_OBJECT)
                        {
                            jr.beginObject();

                            String token = null;
                            String logoUrl = null;
                            String appTheme = null;

                            while (jr.hasNext())
                            {
                                // Inside an object, peek normally reports a field name here. The
                                // else branch consumes a null value that was left unread on the
                                // previous pass. For example, with "logo_url": null, the null
                                // check below leaves the value in place, and the next iteration
                                // skips it.
                                if (jr.peek() != JsonToken.NULL && jr.peek() != JsonToken.BEGIN_OBJECT)
                                {
                                    String fieldName = jr.nextName();

                                    if (fieldName.equals(context.getResources().getString(StringRes.json_field_token)))
                                    {
                                        token = jr.nextString();
                                        // responseString mirrors the token, and its non-null value
                                        // is what marks the login as successful below.
                                        responseString = token;
                                    }
                                    else if (fieldName.equals(context.getResources().getString(StringRes.json_field_logo_url)))
                                    {
                                        // Make sure the value isn't null
                                        if (jr.peek() != JsonToken.NULL)
                                        {
                                            logoUrl = jr.nextString();
                                        }
                                    }
                                    else if (fieldName.equals(context.getResources().getString(StringRes.json_field_app_theme)))
                                    {
                                        // Make sure the value isn't null
                                        if (jr.peek() != JsonToken.NULL)
                                        {
                                            appTheme = jr.nextString();
                                        }
                                    }
                                    else if (fieldName.equals(context.getResources().getString(StringRes.json_field_accepted_gdpr))) {
                                        // Make sure the value is not null
                                        if (jr.peek() != JsonToken.NULL) {
                                            gdprAccepted = jr.nextBoolean();
                                        }
                                    }
                                    else if (fieldName.equals("data"))
                                    {
                                        // Only the field's presence matters; its content is
                                        // skipped unread.
                                        isMFA = true;
                                        jr.skipValue();
                                    }
                                    else
                                    {
                                        // An unknown field name shall not throw
                                        jr.skipValue();
                                    }
                                }
                                else
                                {
                                    jr.skipValue();
                                }
                            }

                            jr.endObject();

                            AppUtils.log(context, "LoginTask", "Token: " + (token != null ? "********" : "null"));

                            // A token wins over "data": a reply carrying both is treated as
                            // SUCCESS, not REQUIRES_MFA.
                            if (responseString != null) // Ok. We got a valid token
                            {
                                // Store the received token
                                AppUtils.saveToken(context, token);

                                status = ResultCode.SUCCESS;
                                result.setStatus(status);

                                if (logoUrl != null)
                                {
                                    result.setLogoUrl(logoUrl);
                                }

                                if (appTheme != null)
                                {
                                    result.setAppTheme(appTheme);
                                }

                                // This is written on every successful login, so a reply without
                                // the field reports false.
                                result.setGdprAccepted(gdprAccepted);
                            }
                            else if (isMFA) //logged in but requires MFA
                            {
                                status = ResultCode.REQUIRES_MFA;
                                result.setStatus(status);
                            }
                            else
                            {
                                result.setStatus(errorStatus);
                            }
                        }
                        else // error
                        {
                            throw new ParseException("Token is not BEGIN_OBJECT", 0);
                        }
                    }
                    else
                    {
                        // Error bodies are never read. Only 401 and 426 get their own codes, and
                        // every other non-200 status, redirects included, ends as LOGIN_FAILURE.
                        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            status = ResultCode.LOGIN_INVALID;

                        } else if (responseCode == 426) { // HTTP 426 = Upgrade Required
                            status = ResultCode.UPGRADE_REQUIRED;

                        } else {
                            status = errorStatus;
                        }

                        result.setStatus(status);
                    }
                }
                else
                {
                    // This will signal a cancel.
                    result = null;
                }
            }
            catch (Exception e)
            {
                AppUtils.log(context, "LoginTask", "Exception: " + e);

                // Only an unresolvable host gets its own code. JSON errors, I/O errors and null
                // parameters all become LOGIN_FAILURE.
                if (e instanceof java.net.UnknownHostException)
                {
                    status = ResultCode.LOGIN_FAILURE_HOST_NOT_FOUND;
                }
                else
                {
                    status = errorStatus;
                }

                result.setStatus(status);
            }
            finally
            {
                // Resources are closed in reverse order of opening. A close failure replaces
                // whatever status was already set with LOGIN_FAILURE.
                if (jr != null)
                {
                    try
                    {
                        jr.close();
                    }
                    catch (IOException ex)
                    {
                        AppUtils.log(context, "LoginTask", "Exception: " + ex);

                        status = errorStatus;
                        result.setStatus(status);
                    }
                }

                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ex)
                    {
                        AppUtils.log(context, "LoginTask", "Exception: " + ex);

                        status = errorStatus;
                        result.setStatus(status);
                    }
                }

                if (conn != null)
                {
                    // Runs on every path after a connection was opened, including cancellation and
                    // exceptions.
                    conn.disconnect();
                }
            }
        }
        else
        {
            status = ResultCode.NETWORK_FAILURE;
            result.setStatus(status);
        }

        return result;
    }

    /**
     * Implemented by the caller and invoked on the main thread from onPostExecute.
     */
    public static interface LoginCallback
    {
        public void onLoginResult(LoginResult loginResult);
    }

    /**
     * Carries the login inputs. A null secretKey selects the query string without the secretkey
     * parameter.
     */
    public static class LoginRequest
    {
        // Member variables
        public String username = null;
        public String password = null;
        public String secretKey = null;
        public String notifyToken = null;

        // Constructor
        public LoginRequest(String username, String password, String secretKey, String notifyToken)
        {
            this.username = username;
            this.password = password;
            this.secretKey = secretKey;
            this.notifyToken = notifyToken;
        }

        /**
         * This static accessor reads the field directly and is used only to choose between the two
         * query-string branches.
         */
        public static String peekSecretKey(LoginRequest loginRequest)
        {
            return loginRequest.secretKey;
        }

        public String getPassword()
        {
            return password;
        }

        public String getNotifyToken()
        {
            return notifyToken;
        }

        public String getSecretKey()
        {
            return secretKey;
        }

        public String getUsername()
        {
            return username;
        }
    }

    /**
     * Filled by doInBackground. logoUrl and appTheme stay null unless the reply supplied non-null
     * values.
     */
    public static class LoginResult
    {
        /**
         * Remains NULL only if no path assigned a status, since every completed path in
         * doInBackground sets one.
         */
        public ResultCode status = ResultCode.NULL;
        public String logoUrl = null;
        public String appTheme = null;
        public boolean gdprAccepted = false;

        public LoginResult(LoginRequest loginRequest)
        {
            // Currently no specific use
        }

        public void setGdprAccepted(boolean acceptedGdpr) {
            this.gdprAccepted = acceptedGdpr;
        }

        public void setAppTheme(String appTheme)
        {
            this.appTheme = appTheme;
        }

        public void setLogoUrl(String logoUrl)
        {
            this.logoUrl = logoUrl;
        }

        public void setStatus(ResultCode status)
        {
            this.status = status;
        }
    }
}
