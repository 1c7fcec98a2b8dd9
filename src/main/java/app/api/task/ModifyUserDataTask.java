/*
 * Builds one HTTP request that changes a single user setting, with modificationType choosing the
 * URL, method and JSON body through the overrides of HttpRequestTask. The response object carries
 * the same type and value back, and onPostExecute hands it to the UserModel that started the task.
 * modificationType must be non-null, since every override switches on it.
 */
package app.api.task;

import app.camera.config.CameraSessionController;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.model.user.UserModel;

import java.net.URLEncoder;

import org.json.JSONObject;
import app.util.json.JsonUtils;

public class ModifyUserDataTask extends HttpRequestTask {
    public UserModel user = null;
    public UserModificationType modificationType = null;
    public String value = null;

    /**
     * The first four edit fields of the user record with PUT; the last two add a notification
     * address with POST or remove one with DELETE.
     */
    public enum UserModificationType {
        UserModificationType_GlobalMotionDetectionEdit,
        UserModificationType_AutoRecycleEdit,
        UserModificationType_NewsletterEdit,
        UserModificationType_TimezoneEdit,
        UserModificationType_NotificationEmailAdd,
        UserModificationType_NotificationEmailRemove
    }

    @Override
    public String getTag() {
        return "ModifyUserDataTask";
    }

    @Override
    public String getUrl() {
        String resourceString;
        // The four field edits share the users URL and adding an email uses the emails URL;
        // removing one returns early with the address URL-encoded in an email_address query, and a
        // failed encoding, such as a null value, yields null.
        switch (modificationType) {
            case UserModificationType_GlobalMotionDetectionEdit:
            case UserModificationType_AutoRecycleEdit:
            case UserModificationType_NewsletterEdit:
            case UserModificationType_TimezoneEdit:
                resourceString = CameraSessionController.instance.context.getString(StringRes.api_url_users);
                break;
            case UserModificationType_NotificationEmailAdd:
                resourceString = CameraSessionController.instance.context.getString(StringRes.api_url_user_emails);
                break;
            case UserModificationType_NotificationEmailRemove:
                try {
                    return String.format(CameraSessionController.instance.context.getString(StringRes.api_url_user_emails), CameraSessionController.instance.context.getString(StringRes.api_url_host_name)) + "?email_address=" + URLEncoder.encode(this.value, "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            default:
                return null;
        }
        return String.format(resourceString, CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
    }

    @Override
    public String getMethod() {
        switch (modificationType) {
            case UserModificationType_GlobalMotionDetectionEdit:
            case UserModificationType_AutoRecycleEdit:
            case UserModificationType_NewsletterEdit:
            case UserModificationType_TimezoneEdit:
                return "PUT";
            case UserModificationType_NotificationEmailAdd:
                return "POST";
            case UserModificationType_NotificationEmailRemove:
                return "DELETE";
            default:
                return null;
        }
    }

    @Override
    public ApiResponse createResponse() {
        // Built from the task's own fields, so the response already knows which edit and value it
        // belongs to.
        return new ModifyUserDataResponse(this.modificationType, this.value);
    }

    @Override
    public void onPostExecute(Object result) {
        ModifyUserDataResponse response = (ModifyUserDataResponse) result;
        if (!isCancelled()) {
            AppUtils.log(CameraSessionController.instance.context, "ModifyUserDataTask", "Response Code: " + response.getResponseCode().toString());
            // Only a task that was not cancelled passes its response on to the user model.
            this.user.processModifyUserDataResponse(response);
        }
    }

    @Override
    public byte[] getBody() {
        int stringResource;
        JSONObject jData = new JSONObject();
        // The JSON field name comes from a string resource chosen by type; removing an email has
        // no case here and gets a null body, because its address travels in the URL.
        switch (modificationType) {
            case UserModificationType_GlobalMotionDetectionEdit:
                stringResource = StringRes.json_field_system_status;
                break;
            case UserModificationType_AutoRecycleEdit:
                stringResource = StringRes.json_field_storage_buffer;
                break;
            case UserModificationType_NewsletterEdit:
                stringResource = StringRes.json_field_email_opt_in;
                break;
            case UserModificationType_TimezoneEdit:
                stringResource = StringRes.json_field_timezone;
                break;
            case UserModificationType_NotificationEmailAdd:
                stringResource = StringRes.json_field_email_address;
                break;
            default:
                return null;
        }
        // The body is a single-field JSON object mapping the chosen field name to value, so a
        // timezone edit sends only the timezone field.
        JsonUtils.putValue(jData, CameraSessionController.instance.context.getString(stringResource), this.value);
        AppUtils.log(CameraSessionController.instance.context, "ModifyUserDataTask", "Output: " + jData.toString());
        return jData.toString().getBytes();
    }

    public ModifyUserDataTask(UserModel _user, UserModificationType _modificationType, String _value) {
        // The retry limit passed to the base request comes from the MAX_CONNECTION_RETRIES
        // resource of the user's context.
        super(Integer.valueOf(_user.getContext().getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES)));
        this.user = _user;
        this.modificationType = _modificationType;
        this.value = _value;
    }
}
