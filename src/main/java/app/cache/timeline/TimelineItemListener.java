/*
 * Callbacks from a timeline item's view: long press, play, selection change, download, delete and
 * info. Each passes the item, its index path and the view, and the long press and selection
 * callbacks also pass the selected state.
 */
package app.cache.timeline;

import android.view.View;

import com.fenvotor.android.adapter.CCIndexPath;

public interface TimelineItemListener {

    void onItemLongPressed(TimelineBookItem item, CCIndexPath indexPath, View view, boolean selected);

    void onItemPlayClicked(TimelineBookItem item, CCIndexPath indexPath, View view);

    void onItemSelectionChanged(TimelineBookItem item, CCIndexPath path, View view, boolean selected);

    void onItemDownloadClicked(TimelineBookItem item, CCIndexPath path, View view);

    void onItemDeleteClicked(TimelineBookItem item, CCIndexPath path, View view);

    void onItemInfoClicked(TimelineBookItem item, CCIndexPath path, View view);

}
