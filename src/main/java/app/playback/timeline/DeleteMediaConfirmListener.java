/*
 * Runs after the user answers the delete confirmation. On yes, it deletes the timeline's selected
 * media item in the background, then refreshes the menu and the timeline. The toast appears as
 * soon as the answer is yes, even when there is no manager, selected item or media item and
 * nothing gets deleted. The delete task takes the manager's downloadTask slot, so it shares that
 * slot with downloads.
 */
package app.playback.timeline;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.media.MediaItem;

import app.media.timeline.TimelineMediaManager;
import app.dialog.OkDialog.ResultCallback;
import app.media.download.DeleteMediaDataTask;

/**
     * Responds to a confirm delete action.
 */
public class DeleteMediaConfirmListener implements ResultCallback {

    /**
     * The fragment
     */
    public final TimelineFragment timeline;

    /**
     * Create a new instance
     *
     * @param timeline The TimelineFragment
     */
    public DeleteMediaConfirmListener(TimelineFragment timeline) {
        super();
        this.timeline = timeline;
    }

    /**
     * Confirms deletion of the selected media item
     *
     * @param confirmed {@code true} if the item should be deleted, {@code false}, otherwise
     */
    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            Toast.makeText(timeline.getHostActivity(),"Deleting Media...", Toast.LENGTH_SHORT).show();
            TimelineMediaManager manager = timeline.timelineMediaManager;
            if (manager != null) {
                TimelineFragment.TimelineItem item = timeline.timelineState.mediaState.selectedItem;
                if (item != null) {
                    MediaItem mediaItem = item.mediaItem;

                    if (mediaItem != null) {
                        // Any task already in the slot is cancelled, with interruption allowed,
                        // before the delete task replaces it.
                        if (manager.downloadTask != null) {
                            manager.downloadTask.cancel(true);
                            manager.downloadTask = null;
                        }

                        manager.downloadTask = new DeleteMediaDataTask(manager.appContext, mediaItem);
                        // Runs on the shared thread pool rather than the serial default executor,
                        // so it does not queue behind other AsyncTasks; the null array means the
                        // task gets no parameters.
                        manager.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

                        TimelineActivity activity = (TimelineActivity) timeline.getHostActivity();
                        if (activity != null) {
                            // Refreshes the dropdown menu state, with both flags false.
                            activity.updateDropdownItems(false, false);
                        }

                        if(timeline.timelineView!=null){
                            // The timeline is rebuilt at once, while the delete may still be
                            // running.
                            timeline.timelineView.rebuildTimeline(true);
                        }
                    }
                }
            }
        }
    }


}
