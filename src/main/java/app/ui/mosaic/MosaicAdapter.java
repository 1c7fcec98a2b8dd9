package app.ui.mosaic;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.view.mosaic.CCMosaic;

/*
 * Abstract adapter which allows for notifying the layout manager when items change
 */
public abstract class MosaicAdapter<T> extends RecyclerView.Adapter<MosaicViewHolder> {

    public MosaicAdapterObserver observer;
    public CCMosaic.LayoutManager layoutManager;

    /*
     * Pass along the layoutManager instance
     */
    public MosaicAdapter(CCMosaic.LayoutManager layoutManager) {
        super();
        this.layoutManager = layoutManager;
        this.observer = new MosaicAdapterObserver(this);
        // Registered here so every subclass reports data-set changes to layoutManager from
        // construction on.
        registerAdapterDataObserver(this.observer);
    }


}
