/*
 * Click listener that closes the given LabelSearchDialog by calling dismissWithListener with null,
 * whichever view was clicked.
 */
package app.dialog;

import android.view.View;

/**
 * Dismisses the label search dialog when clicked.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final LabelSearchDialog dialog;

    public DismissClickListener(LabelSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissWithListener(null);
    }
}
