/*
 * Dialog action that selects NAS storage for timeline playback. It sets storageType to nas, drops
 * the selection and cached data, shows the loading state and reloads media from the new source.
 */
package app.playback.timeline;

import android.content.DialogInterface;

/**
     * Updates storage type nas
     */
    public class NasStorageListener implements DialogInterface.OnClickListener {
        /**
         * The timeline
         */
        public final TimelineFragment timeline;

        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public NasStorageListener(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        /**
         * Executes an AlertDialog OK action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            timeline.setDefaultStorage(false);
            // The storage dialog bolds its neutral button when this value is nas.
            timeline.storageType = "nas";
            timeline.timelineState.mediaState.selectedItem = null;
            // Cached data from the previous source is cleared, so the rebuilt timeline holds only
            // NAS results.
            timeline.timelineData.cache.clear();
            timeline.setLoadingState(true);
            // The rebuild is skipped when the timeline view does not exist yet, but the refresh
            // and the reload still run.
            if(timeline.timelineView!=null) {
                timeline.timelineView.rebuildTimeline(true);
            }
            timeline.refreshMedia();
            timeline.reloadSource(timeline.getSourceKey());

        }
    }
