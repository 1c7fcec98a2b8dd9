/*
 * Bridges an ImageLoader request for a snapshot back to its SnapshotLoadTask. On success it shows
 * the task's image view and hides its overlay. On failure it drops the host's cached
 * full-resolution thumbnail. In both cases it then forwards the outcome to the task's snapshot
 * entry.
 */
package app.timeline.state;

import android.graphics.Bitmap;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;

public class SnapshotLoadCallback
        implements ImageLoader.ImageCallback
{

    public final SnapshotLoadTask task;

    public SnapshotLoadCallback(SnapshotLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onFailed(Exception e, long id)
    {
        // The host is held weakly and may be gone, in which case only the entry is notified below.
        if (task.owner.listener.get() != null && task.owner.listener.get().getMediaSource() != null)
        {
            task.owner.listener.get().getMediaSource().removeThumbnail(SnapshotManager.SnapshotSize.MAX_RESOLUTION);
        }

        task.entry.onFailed(e, id);
    }

    @Override
    public long getRetryTime()
    {
        return 5;
    }

    @Override
    public void onLoaded(Bitmap bitmap)
    {
        // If the host still exists, the image is shown and the overlay hidden before the
        // entry hears of the load.
        if (task.owner.listener.get() != null && task.owner.listener.get().getMediaSource() != null)
        {
            task.owner.controller.setVisible(true, task.view, task.owner.listener.get().getMediaSource().getHash());
            task.owner.controller.setVisibility(false, task.overlayView, task.owner.listener.get().getMediaSource().getHash());
        }

        task.entry.onLoaded(bitmap);
    }

}
