package app.playback.timeline;

import app.util.AppUtils;

/**
     * Runs a scheduled refresh, if necessary.
     *
     */
    public class DelayedRefreshRunnable implements AppUtils.Task {
        /**
         * The TimelineFragment
         */
        public final TimelineFragment timeline;
        public final boolean forced;

        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public DelayedRefreshRunnable(TimelineFragment timeline, boolean forced) {
            this.timeline = timeline;
            this.forced = forced;
        }

        @Override
        public void run() {

            // Nothing happens if the timeline state is gone by the time this runs.
            if (timeline.timelineState == null) {
                return;
            }


            // while the calendar is shown, quit without rescheduling refresh
            if (timeline.calendarView != null && timeline.calendarView.isShown()) {
                return;
            }

            // A forced run without a date change only marks a refresh and reschedules it; the next
            // unforced run performs it. A date change refreshes at once, forced or not, and
            // dateChanged is cleared afterwards.
            if (forced && !timeline.dateChanged) {
                timeline.timelineState.refreshScheduled = true;
                timeline.scheduleRefresh();
            } else if ((!forced && timeline.timelineState.refreshScheduled) || timeline.dateChanged) {
                timeline.timelineState.refreshScheduled = false;
                timeline.performRefresh();
                timeline.dateChanged = false;
            }
        }
    }
