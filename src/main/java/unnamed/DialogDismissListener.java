/*
 * Dialog button listener whose mode, fixed at construction, picks whether a click does nothing (0)
 * or dismisses the dialog (1).
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Shared instances; onClick ignores the button index for both modes.
     */
    public static final DialogDismissListener DISMISS = new DialogDismissListener(1);
    public static final DialogDismissListener NOOP = new DialogDismissListener(0);
    public final int mode;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        if (mode == 0) {
        } else if (mode == 1) {
            dialogInterface.dismiss();
        } else {
            throw null;
        }
    }

    public DialogDismissListener(int i) {
        this.mode = i;
    }
}
