package app.playback.timeline;

import android.view.View;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

/**
 * Handles the back button by passing it to the activity.
 */

public class BackClickListener implements View.OnClickListener {

        /**
         * Create a new instance
         *
         */
        public BackClickListener(TimelineActivity activity) {
            this.activity = activity;
        }

        public final TimelineActivity activity;

        /**
         * Invoke a back action
         */


        @Override
        public void onClick(View view) {
            // The click is passed on as a system back press, so it takes the same path as the
            // device back key.
            activity.onBackPressed();
        }
}
