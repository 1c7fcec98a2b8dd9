package app.cell;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A cell's view type in the sectioned lists: the view holder class that binds the cell and the
 * layout inflated for it.
 */
public class CellType extends b.l.a {

    public CellType(Class<? extends RecyclerView.ViewHolder> viewHolderClass, int layoutResId) {
        super(viewHolderClass, layoutResId);
    }

    /** True when the holder was made for this cell type, i.e. is of exactly its holder class. */
    public boolean matches(RecyclerView.ViewHolder holder) {
        return holder != null && holder.getClass() == viewHolderClass;
    }
}
