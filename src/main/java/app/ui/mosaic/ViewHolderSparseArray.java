/*
 * A sparse array of mosaic view holders that can report its smallest and largest keys, with -1
 * from each when it is empty.
 */
package app.ui.mosaic;

import android.util.SparseArray;

public final class ViewHolderSparseArray extends SparseArray<MosaicViewHolder> {
    /**
     * A linear scan over every key: for keys 3, 7 and 5 it ends at 7.
     */
    public final int maxKey() {
        int i = -1;
        if (size() > 0) {
            i = 0;
            int i2 = 0;
            int size = size();
            while (i2 < size) {
                i = Math.max(i, keyAt(i2));
                i2++;
            }
        }
        return i;
    }

    public final int minKey() {
        int i = -1;
        if (size() > 0) {
            // Starting at Integer.MAX_VALUE lets the first key always replace it, so keys 3, 7 and
            // 5 give 3.
            i = Integer.MAX_VALUE;
            int size = size();
            for (int i2 = 0; i2 < size; i2++) {
                i = Math.min(i, keyAt(i2));
            }
        }
        return i;
    }
}
