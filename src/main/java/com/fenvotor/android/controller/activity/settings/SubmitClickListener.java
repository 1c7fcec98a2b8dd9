/*
 * Handles the NAS form's submit button by dismissing the dialog with a SubmitDismissListener,
 * which carries this object's activity, dialog and selector references into validation.
 */
package com.fenvotor.android.controller.activity.settings;

import android.view.View;

import app.dialog.EditTextArrayDialog;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

public class SubmitClickListener implements View.OnClickListener {
    public final NasListSettingsActivity activity;
    public final EditTextArrayDialog dialog;
    public final StringSelectorActivity selectorActivity;

    public SubmitClickListener(NasListSettingsActivity activity, EditTextArrayDialog dialog, StringSelectorActivity self) {
        this.activity = activity;
        this.dialog = dialog;
        this.selectorActivity = self;
    }

    @Override
    public void onClick(View v) {
        // Validation waits for the dismiss callback, so the form is closed before it is either
        // reopened with errors or submitted.
        this.dialog.dismissWithListener(new SubmitDismissListener(this));
    }
}
