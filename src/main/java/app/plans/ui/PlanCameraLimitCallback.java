/*
 * Handles the server reply that lists plan limits. The body is read as a JSON array of objects,
 * each with a name and a limit. The entry named cameras sets the activity's planIndex and its
 * camera limit label. A failed call only turns the activity's loading state off, and the callback
 * writes directly to the activity it was built with.
 */
package app.plans.ui;

import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public final class PlanCameraLimitCallback implements Callback<ResponseBody> {


    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
        String responseString = null;
        ResponseBody body = response.body();

        if (body != null) {
            // string() consumes the body, so it can be read only once.
            responseString = body.string();
        }


        if (responseString != null) {
            JSONArray jsonArray = new JSONArray(responseString);

            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                JSONObject jsonObjectPlan = jsonArray.getJSONObject(i);
                String planName = jsonObjectPlan.getString("name");
                // Entries with other names are skipped, and if cameras appears more than once the
                // last one wins; getString and getInt throw JSONException when name or limit is
                // missing.
                switch (planName) {
                    case "cameras": {
                        activity.planIndex = jsonObjectPlan.getInt("limit");

                        activity.cameraLimitText.setText(". Camera Limit: " + String.valueOf(activity.planIndex));
                        break;
                    }
                }
            }
        }
        } catch (IOException | JSONException e) {
            // Read and parse errors are rethrown unchecked instead of being handled here.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Turns loading off, passing false and an empty message.
        PlanActivity.toggleLoading(activity,false, "");
    }

    public final PlanActivity activity;

    public PlanCameraLimitCallback(PlanActivity activity) {
        this.activity = activity;
    }
}
