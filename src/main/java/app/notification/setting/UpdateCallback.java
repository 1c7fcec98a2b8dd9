/*
 * Closes the settings screen once the update request completes: success and failure both call
 * showProgressFor with false and then finish the activity, whatever the HTTP status. Only the log
 * line differs, recording the status code on response and "error" on failure.
 */
package app.notification.setting;

import android.util.Log;

import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.notification.NotificationSetting;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class UpdateCallback implements Callback<ResponseBody> {
    public final NotificationSetting setting;

    public UpdateCallback(NotificationSetting setting1) {
        setting = setting1;
    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.e("updateResponse=>", String.valueOf(response.raw().code()));
        NotificationSetting.showProgressFor(setting, false, "");
        setting.finish();
    }

    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Log.e("updateResponse=>", "error");
        NotificationSetting notificationSetting = setting;
        NotificationSetting.showProgressFor(notificationSetting, false, notificationSetting.getString(StringRes.please_wait));
        setting.finish();
    }
}
