/*
 * Put into a loading state by the edge storage screen's fragment, the screen shows a loading
 * message, swaps the action bar's right button icon for a spinning refresh glyph, and disables
 * both action buttons through the activity. The fragment's activity must be an
 * EdgeStorageActivity, because it is cast without a check.
 */
package app.camera.settings;

import android.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * Shows the loading message and a spinning refresh icon, and disables refresh and save while the
 * command runs.
 */
public class EdgeStorageRefreshTask implements AppUtils.Task {

    public final EdgeStorageFragment fragment;

    public EdgeStorageRefreshTask(EdgeStorageFragment fragment){

        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showWarningMessage(fragment.getString(StringRes.label_loading), null, false);
        EdgeStorageActivity activity = (EdgeStorageActivity)fragment.getActivity();
        ActionBar actionBar            = activity.getActionBar();

        // Animate refresh button icon
        if (actionBar != null) {
            // Any missing link (no action bar, no custom view, or no right_button view) skips only
            // the icon change; the buttons are still disabled.
            View custom = actionBar.getCustomView();
            if (custom != null) {
                IconTextView refresh = (IconTextView) custom.findViewById(ViewIds.right_button);
                if (refresh != null)
                    refresh.setText("{fa-refresh spin}", TextView.BufferType.NORMAL);
            }
        }

        activity.setButtonsEnabled(false, false);
    }
}
