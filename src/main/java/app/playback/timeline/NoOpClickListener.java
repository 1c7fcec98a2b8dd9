package app.playback.timeline;

import android.content.DialogInterface;

/**
     * Responds to the cancel button (do nothing action)
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {

        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public NoOpClickListener(TimelineFragment timeline) {
        }

        /**
         * Executes an AlertDialog Cancel action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
