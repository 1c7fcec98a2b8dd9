/*
 * Handles a dialog button press whichever button was pressed: it runs the camera activity's exit
 * animation when an activity was given, then always dismisses the dialog.
 */
package app.camera.settings;

import android.content.DialogInterface;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final CamerasActivity activity;

    public ExitDialogListener(CamerasActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int number) {
        CamerasActivity activity = this.activity;
        if (activity != null) {
            activity.exitWithAnimation();
        }

        dialogInterface.dismiss();
    }
}
