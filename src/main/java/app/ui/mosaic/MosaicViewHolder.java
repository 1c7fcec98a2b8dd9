package app.ui.mosaic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * MosaicViewHolder is an anchor to which individual mosaic items are bound for presentation
 */
public abstract class MosaicViewHolder extends RecyclerView.ViewHolder {

    /*
     * Pass along the anchor view object to which items will be bound for presentation
     */
    public MosaicViewHolder(View view) {
        // Subclasses must pass a non-null view, since RecyclerView.ViewHolder rejects null.
        super(view);
    }
}
