/*
 * Asks a server to score a password and shows the answer on a strength meter. Constructing the
 * task starts it at once on the thread pool executor, after the fields are set. The overrides give
 * HttpRequestTask a POST request to the score URL with a device header, no authentication and a
 * JSON body. readResponse turns the reply into a PasswordStrengthResult stored in response, and
 * onPostExecute passes the result it receives to the view.
 */
package app.dialog;

import android.content.res.Resources;
import android.os.AsyncTask;

import app.R;
import app.camera.config.CameraSessionController;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.util.LogConfig;

import com.fenvotor.android.view.CCPasswordStrength;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import kotlin.text.Charsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordStrengthTask extends HttpRequestTask {
    public final CCPasswordStrength strengthView;
    public final String password;
    public final String[] userInputs;

    private static final String TAG = "CCPasswordStrengthTask";

    public PasswordStrengthTask(CCPasswordStrength strengthView, String password, String[] userInputs) {
        super(0);
        this.strengthView = strengthView;
        this.password = password;
        this.userInputs = userInputs;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
    }

    @Override
    public byte[] getBody() {
        byte[] bytes = null;
        JSONObject object = new JSONObject();
        try {
            object.put("password", password);
            // The body has the form {"password": ..., "user_input": [...]} encoded as UTF-8; if
            // building it fails, the error is logged and whatever was already added is sent.
            object.put("user_input", new JSONArray(userInputs));
        } catch (JSONException e) {
            LogConfig.instance.logMessage("Exception: " + e);
        }
        String json = object.toString();
        bytes = json.getBytes(Charsets.UTF_8);
        return bytes;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection conn) throws IOException, JSONException {
        String msg = null;
        boolean suc = false;
        int score = 0;
        // The result code comes from the base class before the body is read, and is returned
        // unchanged whatever the JSON says.
        ResultCode resultCode = super.readResponse(conn);
        AppUtils appHelper = AppUtils.INSTANCE;
        InputStream inputStream = conn.getInputStream();
        JSONObject object = appHelper.readJsonObject(inputStream);
        if (object != null) {
            // A missing success, score or message key throws JSONException out of this method; a
            // null object yields score 0, false and an empty message.
            suc = object.getBoolean("success");
            score = object.getInt("score");
            msg = object.getString("message");
        } else {
            msg = "";
        }
        Resources resources = CameraSessionController.instance.context.getResources();
        // the server message may be the name of a localized string resource
        int stringResId = resources.getIdentifier(msg, "string", CameraSessionController.instance.context.getPackageName());
        // getIdentifier returns 0 when no string has that name, so unknown messages are kept
        // exactly as sent.
        if (stringResId > 0) {
            msg = CameraSessionController.instance.context.getString(stringResId);
        }
        response = new PasswordStrengthResult(password, userInputs, score, suc, msg);
        return resultCode;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getUrl() {
        String format = CameraSessionController.instance.context.getString(R.string.PASSWORD_SCORE_URL);
        Object[] args = new Object[]{CameraSessionController.instance.context.getString(R.string.api_url_host_name)};
        // The format takes one argument, the API host name from resources.
        String url = String.format(format, Arrays.copyOf(args, 1));
        return url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public void configureConnection(HttpURLConnection conn) {
        if (conn != null) {
            String deviceId = AppUtils.getDeviceId(CameraSessionController.instance.context);
            if (deviceId != null) {
                conn.addRequestProperty("X-Device-ID", deviceId);
            }
        }
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public void onPostExecute(Object result) {
        PasswordStrengthResult r = (PasswordStrengthResult) result;
        CCPasswordStrength cCPasswordStrength = strengthView;
        // A null result throws NullPointerException before the view is touched; otherwise the
        // result is shown with isUpdate true.
        if (r == null) {
            throw new NullPointerException();
        } else {
            cCPasswordStrength.showResult(r, true);
        }
    }

    @Override
    public ApiResponse createResponse() {
        // Default response with score 0, no success, empty password and message, and null user
        // inputs.
        return new PasswordStrengthResult("", null, 0, false, "");
    }
}
