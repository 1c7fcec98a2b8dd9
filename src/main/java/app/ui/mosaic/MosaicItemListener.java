package app.ui.mosaic;

import android.graphics.Rect;

/**
 * Listener for mosaic item bind/presentation events
 */
public interface MosaicItemListener {
    /**
     * Triggered when an item is bound to a MosaicViewHolder
     *
     * @param viewHolder {@link MosaicViewHolder} instance
     * @param i Position of the item in the current set of mosaic items
     */
    void onItemBound(MosaicViewHolder viewHolder, int i);

    /**
     * Triggered when the view is measured so that the content can be computed for presentation
     *
     * @param mosaicViewHolder {@link MosaicViewHolder} instance
     * @param i Position of the item
     * @param rect Bounding box for viewing the item
     */
    void onItemMeasured(MosaicViewHolder mosaicViewHolder, int i, Rect rect);

    /**
     * Triggered to confirm that the view holder is being recycled with the item
     *
     * @param mosaicViewHolder {@link MosaicViewHolder} instance
     * @param i Position of the item
     */
    void onItemRecycled(MosaicViewHolder mosaicViewHolder, int i);
}
