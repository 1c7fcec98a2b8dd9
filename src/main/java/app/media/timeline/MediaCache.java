/*
 * Holds media and event items in two public string-keyed maps plus two sparse-array queues; each
 * starts empty and callers read and change them directly.
 */
package app.media.timeline;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;

import java.util.HashMap;

/**
 * Cache of media and event items.
 *
 */
public class MediaCache {

    public HashMap<String, MediaItem> mediaItems = new HashMap<String, MediaItem>();
    public HashMap<String, EventItem> eventItems = new HashMap<String, EventItem>();

    public MediaItemSparseArray mediaQueue = new MediaItemSparseArray();
    public EventItemSparseArray eventQueue = new EventItemSparseArray();

    public MediaCache() {

    }
}
