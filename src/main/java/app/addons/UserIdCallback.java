/*
 * Reads a JSON object with a "userId" string from the response and stores it on the activity. When
 * the id is non-empty, it starts the user add-ons request with a bearer token, the device id and
 * the activity's hash, and UserAddOnsCallback handles that reply. Failures here only hide the
 * progress.
 */
package app.addons;

import android.util.Log;

import app.api.ApiClient;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserIdCallback implements Callback<ResponseBody> {
    public final ManageAddOns activity;

    public UserIdCallback(ManageAddOns manageAddOns) {
        this.activity = manageAddOns;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            String str;
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                str = responseBody.string();
            } else {
                // An empty string makes the JSONObject constructor throw, so a missing body ends
                // in the catch below.
                str = "";
            }
            // A body without a "userId" string makes getString throw, and that is handled below.
            JSONObject jsonObject = new JSONObject(str);
            ManageAddOns manageAddOns = this.activity;
            String userId = jsonObject.getString("userId");
            manageAddOns.userId = userId;
            CharSequence currentUserId = this.activity.userId;
            // Only load the user's add-ons once a user id is known
            if (currentUserId != null && currentUserId.length() != 0) {
                ManageAddOns manageAddOns2 = this.activity;
                // The header value is "Bearer " followed by the stored access token; for example,
                // token abc gives "Bearer abc".
                StringBuilder builder = new StringBuilder("Bearer ");
                builder.append(AppUtils.getAccessToken(manageAddOns2));
                String accessToken = builder.toString();
                String deviceId = AppUtils.getDeviceId(manageAddOns2);
                Log.e("aaa=>", manageAddOns2.hash + "=>" + deviceId);
                // The selection is cleared before the request, and UserAddOnsCallback fills it
                // again when the reply arrives.
                manageAddOns2.userSelectedAddOnsList = new ArrayList<>();
                Call<ResponseBody> addOnsCall = ApiClient.getInstance("https://server.example/").api.getCameraAddons(manageAddOns2.hash, deviceId, accessToken);
                addOnsCall.enqueue(new UserAddOnsCallback(manageAddOns2));
            }
        } catch (IOException | JSONException e) {
            Log.e("UserIdCallback", "Could not read user id", e);
            ManageAddOns.setProgress(this.activity, false, "");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        ManageAddOns.setProgress(this.activity, false, "");
    }
}
