/*
 * Runs NAS validation once the form dialog has closed, using the activity, selector and dialog
 * held by the click listener.
 */
package com.fenvotor.android.controller.activity.settings;

import android.content.DialogInterface;

public class SubmitDismissListener implements DialogInterface.OnDismissListener {
    public final SubmitClickListener clickListener;

    public SubmitDismissListener(SubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Field values are collected from the dismissed dialog and passed on; validateAndAddNas
        // may open a new form with them.
        NasListSettingsActivity.validateAndAddNas(this.clickListener.activity, this.clickListener.selectorActivity, this.clickListener.dialog.collectEditTextObjects());
    }
}
