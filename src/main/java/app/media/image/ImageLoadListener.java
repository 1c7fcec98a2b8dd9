package app.media.image;

import com.fenvotor.android.model.media.EventItem;

/**
 * Hears which event of the list was picked.
 */
public interface ImageLoadListener {
    void onEventSelected(EventItem event, boolean seekable);
}
