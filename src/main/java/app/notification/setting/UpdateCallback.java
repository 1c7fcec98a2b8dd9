package app.notification.setting;

import android.util.Log;

import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.notification.NotificationSetting;

import m.m0;

import p.c0;
import p.d;
import p.f_2;

/**
 * Result of saving settings. Either way the progress indicator is hidden and the screen closes.
 */
public class UpdateCallback implements f_2<m0> {
    public final NotificationSetting setting;

    public UpdateCallback(NotificationSetting setting1) {
        setting = setting1;
    }

    public void a(d<m0> call, c0<m0> response) {
        Log.e("updateResponse=>", String.valueOf(response.a.d));
        NotificationSetting.showProgressFor(setting, false, "");
        setting.finish();
    }

    /**
     * Failure closes the screen as well; only the progress text passed differs.
     */
    public void b(d<m0> call, Throwable throwable) {
        Log.e("updateResponse=>", "error");
        NotificationSetting notificationSetting = setting;
        NotificationSetting.showProgressFor(notificationSetting, false, notificationSetting.getString(StringRes.please_wait));
        setting.finish();
    }
}
