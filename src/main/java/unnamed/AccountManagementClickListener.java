/*
 * Handles a click for an AccountManagementActivity, choosing the action by the integer mode given
 * at construction. Mode 0 calls the activity's static showDeleteAccountDialog, and mode 1 starts
 * PlanActivity with that activity as the context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.fenvotor.android.controller.activity.settings.management.AccountManagementActivity;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

public final class AccountManagementClickListener implements View.OnClickListener {
    // Mode 0 runs the account action, mode 1 opens the plan screen.
    public final int mode;
    /**
     * Cast to AccountManagementActivity on each click in both modes, so it must be one.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                // Any other mode throws a NullPointerException, since throwing null raises one.
                throw null;
            }
            AccountManagementActivity accountManagementActivity = (AccountManagementActivity) this.target;
            accountManagementActivity.startActivity(new Intent(accountManagementActivity, PlanActivity.class));
            return;
        }
        AccountManagementActivity.showDeleteAccountDialog((AccountManagementActivity) this.target);
    }

    public AccountManagementClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
