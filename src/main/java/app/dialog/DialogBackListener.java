/*
 * Click listener that calls p2(false) on the given ModalDialogFragment, whichever view was
 * clicked.
 */
package app.dialog;

import android.view.View;

public final class DialogBackListener implements View.OnClickListener {

    public final ModalDialogFragment dialog;

    public DialogBackListener(ModalDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.p2(false);
    }
}
