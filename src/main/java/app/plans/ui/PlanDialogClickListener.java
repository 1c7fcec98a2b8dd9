/*
 * Dialog click handler that asks the stored PlanActivity to load the user's information again
 * through its static loadUserInfo, whichever button is pressed.
 */
package app.plans.ui;

import android.content.DialogInterface;

import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

public final class PlanDialogClickListener implements DialogInterface.OnClickListener {

    public final PlanActivity activity;

    public PlanDialogClickListener(PlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlanActivity.loadUserInfo(activity);

    }
}
