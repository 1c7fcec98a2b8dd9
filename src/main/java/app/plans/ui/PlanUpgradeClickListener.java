/*
 * Button handler that reloads the account on the stored PlanActivity by passing true to its static
 * reloadAccount method.
 */
package app.plans.ui;

import android.view.View;

import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

public final class PlanUpgradeClickListener implements View.OnClickListener {
    public final PlanActivity activity;

    public PlanUpgradeClickListener(PlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PlanActivity.reloadAccount(activity, true);

    }
}
