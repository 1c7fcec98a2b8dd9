/*
 * Runnable posted to an image view's queue once a snapshot is ready. It builds the entry's URI and
 * asks the shared ImageLoader to load it into that view, with a SnapshotLoadCallback that updates
 * visibility and then notifies the entry.
 */
package app.timeline.state;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;

public class SnapshotLoadTask
        implements Runnable
{

    public final View overlayView;
    public final VideoPlaybackState.WaitingPlaybackState.SnapshotLoadingState owner;
    public final ImageView view;
    public final SnapshotManager.SnapshotEntry entry;

    public SnapshotLoadTask(VideoPlaybackState.WaitingPlaybackState.SnapshotLoadingState videoPlaybackState, ImageView image, SnapshotManager.SnapshotEntry snapshotEntry, View nameView)
    {
        owner = videoPlaybackState;
        view = image;
        entry = snapshotEntry;
        overlayView = nameView;
    }

    @Override
    public void run()
    {
        ImageView target = view;

        Uri uri = entry.buildUri();

        SnapshotLoadCallback callback = new SnapshotLoadCallback(this);
        // A null view means no load starts and the entry gets no callback at all.
        if (target != null)
        {
            ImageLoader.instance.load(uri, target, 0, 0, callback);
        }
    }

}
