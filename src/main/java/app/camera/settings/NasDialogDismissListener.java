/*
 * Dismiss listener for the add-NAS dialog: when the dialog closes after Save, it reads the entered
 * fields and passes them, with the launcher's fragment and selector, to submitNasForm.
 */
package app.camera.settings;

import android.content.DialogInterface;

import app.dialog.EditTextObjectList;

public class NasDialogDismissListener implements DialogInterface.OnDismissListener {
    public final NasDialogLauncher launcher;

    public NasDialogDismissListener(NasDialogLauncher l) {
        this.launcher = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        NasDialogLauncher source = this.launcher;
        EdgeStorageFragment fragment = source.fragment;
        EditTextObjectList config = source.dialog.collectEditTextObjects();
        EdgeStorageFragment.submitNasForm(fragment, source.activity, config);
    }
}
