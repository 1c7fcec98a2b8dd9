/*
 * Dialog OK action that builds a moment from the calendar view's day and the time picker's hour
 * and minute, seeks the timeline there and starts playback again. Setting dateChanged lets the
 * next scheduled refresh run even when none was pending.
 */
package app.playback.timeline;

import android.content.DialogInterface;

import java.util.Calendar;

public class TimePickerConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public TimePickerConfirmListener(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        /**
         * The TimelineFragment
         */
        public final TimelineFragment timeline;

        /**
         * Moves the timeline to the picked date and time.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Calendar date;
            // Starts from the current time, so a missing calendar keeps today and a missing picker
            // keeps the current hour and minute.
            date = Calendar.getInstance();

            if(date != null) {
                if (timeline.calendarView != null) {
                    date.setTimeInMillis(timeline.calendarView.getDate());
                }

                if (timeline.timePicker != null) {
                        // Only the hour and minute are replaced; with picker 14:30, the result is
                        // 14:30 on the chosen day, and the seconds part comes from the starting
                        // value.
                        date.set(Calendar.HOUR_OF_DAY, timeline.timePicker.getCurrentHour());
                        date.set(Calendar.MINUTE, timeline.timePicker.getCurrentMinute());
                }
                timeline.seekTo(date.getTimeInMillis());
                // Marks the jump so the delayed refresh performs one refresh and then clears this
                // flag.
                timeline.dateChanged = true;
                if(timeline.timelineView!=null){
                    timeline.timelineView.rebuildTimeline(true);
                }
                timeline.refreshMedia();
                // The state is set to playing before refreshPlayer is called.
                timeline.playbackState = "playing";
                timeline.refreshPlayer();
                // pendingSeek is cleared last, after the player has been refreshed.
                timeline.pendingSeek = false;
            }
        }
}
