/*
 * Completes a logout request. When the server answers with status 200, it clears the camera
 * session and starts a new task on the welcome screen if signup is supported, or on the login
 * screen otherwise. For reseller builds without signup, the reseller theme is also removed through
 * resellerInfo when it exists. Other status codes and network failures leave the user on the plan
 * screen.
 */
package app.plans.ui;

import android.content.Intent;

import app.camera.config.CameraSessionController;
import app.view.ids.BoolRes;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.settings.management.PlanActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public final class PlanLogoutCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody body = response.body();

        // the body is read and dropped
        if(body != null){
            try {
            body.string();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }


        // raw().code() is the HTTP status; any code other than exactly 200, including other 2xx
        // codes, skips the navigation.
        if (response.raw().code() == 200) {
            Intent intent;
            if (activity.getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED)) {
                intent = new Intent(activity, WelcomeActivity.class);
            } else {
                intent = new Intent(activity, LoginActivity.class);

                if (activity.getResources().getBoolean(BoolRes.RESELLER_APP)) {
                    if (activity.resellerInfo != null) {
                        activity.resellerInfo.removeAppTheme(activity.getApplicationContext());
                    }
                }
            }

            // The shared session controller is cleared before the new screen starts, on both the
            // welcome and the login path.
            CameraSessionController.instance.clear();
            // Tells the next screen not to show its message, under a key read from resources.
            intent.putExtra(activity.getResources().getString(StringRes.key_show_message), false);
            // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back from the
            // login or welcome screen cannot return to the plan screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // failures are ignored
    }

    public final PlanActivity activity;

    public PlanLogoutCallback(PlanActivity activity) {
        this.activity = activity;
    }
}
