/*
 * Sends a PUT that edits the user profile. The JSON body is the whole params map. The endpoint is
 * chosen from which of the name, username, password and email keys are present. Status codes are
 * mapped to result codes, and the MapResult built from the same params is handed to the user
 * model.
 */
package app.api.task;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.camera.config.CameraSessionController;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.model.user.UserModel;

import org.json.JSONObject;

import java.util.HashMap;

public class EditUserProfileTask extends HttpRequestTask {
    
    public static String TAG = EditUserProfileTask.class.getSimpleName();
    public UserModel userModel = null;
    /**
     * The constructor replaces this default map, so a null argument leaves params null and later
     * calls throw.
     */
    public HashMap<String, Object> params = new HashMap<String, Object>();

    public EditUserProfileTask(UserModel userModel, HashMap<String,Object> params) {
        // One retry, unlike the label tasks, which read their limit from a resource.
        super(1);
        userModel.getContext();
        this.userModel = userModel;
        this.params = params;
    }

    @Override
    public ApiResponse createResponse() {
        return new MapResult(params);
    }

    @Override
    public byte[] getBody() {
        // Every map entry becomes a JSON field. Only the key names are logged, not the values.
        JSONObject body = new JSONObject(params); 
        
        AppUtils.log(CameraSessionController.instance.context, TAG, "Output fields: "+params.keySet());
        return body.toString().getBytes();
    }

    @Override
    public String getUrl() {
        String url;
        // This test uses get, so a key mapped to null counts as absent, but the password test uses
        // containsKey. For example, {"name":"A","password":null} skips the first branch and still
        // selects the password endpoint.
        if (params.get("name") == null && params.get("username") == null && params.get("password") == null && params.get("email") == null) {
            url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_users), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        }
        else if (params.containsKey("password")) {
            url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_users_profile_edit_password_score), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        }
        else {
            url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_users_profile_edit), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        }
        return url;
    }

    @Override
    public void onPostExecute(Object response) {
        if (this.isCancelled() == false) {
            // A null model silently drops the response.
            if (userModel != null) {
                userModel.handleEditUserProfileResponse((MapResult) response);
            }
        }
    }
    
    @Override
    public ResultCode toResultCode(int responseCode) {
        // Unlisted statuses stay FAILURE; for example, 500 gives FAILURE.
        ResultCode resultCode = ResultCode.FAILURE;
        switch (responseCode) {
            case 200: resultCode = ResultCode.SUCCESS; break;
            case 403: resultCode = ResultCode.LOGIN_INVALID; break;
            case 401: resultCode = ResultCode.AUTH_FAILURE; break;
            case 426: resultCode = ResultCode.UPGRADE_REQUIRED; break;
            case 498: resultCode = ResultCode.WEAK_PASSWORD; break; // new password weak
        }
        return(resultCode);
    }

    @Override
    public String getTag() {
        return EditUserProfileTask.TAG;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
