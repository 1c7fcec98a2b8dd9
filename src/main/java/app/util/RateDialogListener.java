/*
 * Handles the three choices of a rate-the-app dialog and records the outcome in Preferences. "YES"
 * opens the app's store page and records both keys, "NO" records both keys, and "LATER" sets only
 * the count.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.dialog.ButtonDialog.ChoiceListener;
import app.ui.base.BaseActivity;
import text.StringHelper;

public final class RateDialogListener implements ChoiceListener {

    public final BaseActivity activity;

    public RateDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(String which) {

        // Any other value does nothing, and a null value throws NullPointerException from the
        // string switch.
        switch (which) {
            case "YES": {

                final Activity activity = this.activity;
                // A market: link built from the running app's package name.
                final Uri uri = Uri.parse(StringHelper.builder("market://details?id=").append(activity.getPackageName()).toString());

                final AppUtils appUtils = AppUtils.INSTANCE;
                final Intent intent = appUtils.createViewIntent(uri);

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the web store page when no app handles the market: link.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StringHelper.builder("http://play.google.com/store/apps/details?id=").append(activity.getPackageName()).toString())));
                }
                // Stores the fixed version string under rateAppByVersion and 20 under
                // showAlertCountByVersion. How these keys are read is decided elsewhere.
                Preferences.put("rateAppByVersion", "3.7.1.3");
                Preferences.put("showAlertCountByVersion", 20);
                break;
            }
            case "LATER": {
                // Leaves rateAppByVersion untouched and only sets the count.
                Preferences.put("showAlertCountByVersion", 20);
                break;
            }
            case "NO": {
                Preferences.put("rateAppByVersion", "3.7.1.3");
                Preferences.put("showAlertCountByVersion", 20);
                break;
            }
        }
    }
}
