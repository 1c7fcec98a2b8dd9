package app.playback.timeline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * The constructor keeps only the dialog. The storage type is read from the static field on
 * TimelineFragment.
 */
public class StorageDialogShowListener implements DialogInterface.OnShowListener {

        /**
         * The dialog
         */
        public final AlertDialog dialog;

        /**
         * Create a new instance
         *
         * @param timeline The timeline fragment
         * @param dialog The dialog
         */
        public StorageDialogShowListener(TimelineFragment timeline, AlertDialog dialog) {

            this.dialog = dialog;
        }

        /**
         * Shows the button of the selected storage type in bold
         *
         * @param dialogInterface The dialog
         */

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // null bolds the negative button, "nas" the neutral and "sd" the positive. Any other
            // value leaves all buttons plain. getButton only returns buttons once the dialog is
            // shown, so this work happens in onShow.
            if (TimelineFragment.storageType == null) {
                Button button;
                button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTypeface(null, Typeface.BOLD);
            } else if (TimelineFragment.storageType.equals("nas")) {
                Button button;
                button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                button.setTypeface(null, Typeface.BOLD);
            } else if(TimelineFragment.storageType.equals("sd")) {
                Button button;
                button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTypeface(null, Typeface.BOLD);
            }
        }
    }
