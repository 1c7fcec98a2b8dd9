/*
 * Dismisses whichever dialog it is attached to when a button is clicked; the one shared instance
 * holds no state, so any dialog can reuse it.
 */
package app.plans.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
