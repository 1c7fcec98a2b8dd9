/*
 * Forwards whole-data change notices from a mosaic adapter to that adapter's layout manager. The
 * adapter is held only weakly, so the observer does not keep it alive, and once it is collected
 * each notice is dropped.
 */
package app.ui.mosaic;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/*
 * Publish changes in adapter contents to the layout manager
 */
public final class MosaicAdapterObserver extends RecyclerView.AdapterDataObserver {

    public WeakReference<MosaicAdapter<?>> adapterRef;

    /*
     * Pass along the mosaic adapter
     */
    public MosaicAdapterObserver(MosaicAdapter<?> adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    /**
     * Only onChanged is overridden, so range notices such as inserts fall to the base class
     * handlers and never reach the layout manager.
     */
    @Override
    public void onChanged() {
        if (adapterRef != null) {
            if (adapterRef.get() != null) {
                MosaicAdapter<?> adapter = adapterRef.get();
                // The referent can be cleared between the two get calls, so the stored value is
                // checked again before use.
                if (adapter != null) {
                    adapter.layoutManager.onItemsChanged();
                }
            }
        }
    }

}
