/*
 * Click listener for the add-NAS Save button, holding the fragment, dialog and selector activity.
 * A click dismisses the dialog with a NasDialogDismissListener, so validation and submission run
 * after dismissal.
 */
package app.camera.settings;

import android.view.View;

import app.dialog.EditTextArrayDialog;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

public class NasDialogLauncher implements View.OnClickListener {
    public final EdgeStorageFragment fragment;
    public final EditTextArrayDialog dialog;
    public final StringSelectorActivity activity;

    public NasDialogLauncher(EdgeStorageFragment f, EditTextArrayDialog d, StringSelectorActivity a) {
        this.fragment = f;
        this.dialog = d;
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismissWithListener(new NasDialogDismissListener(this));
    }
}
