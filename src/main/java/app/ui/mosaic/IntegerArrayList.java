/*
 * An ArrayList of Integer whose contains, indexOf, lastIndexOf and remove answer false or -1 for
 * any argument that is not an Integer, without searching the list.
 */
package app.ui.mosaic;

import java.util.ArrayList;

public final class IntegerArrayList extends ArrayList<Integer> {
    public final boolean contains(Object obj) {
        if (obj instanceof Integer) {
            return super.contains((Integer) obj);
        }
        return false;
    }

    public final int indexOf(Object obj) {
        if (obj instanceof Integer) {
            return super.indexOf((Integer) obj);
        }
        return -1;
    }

    public final int lastIndexOf(Object obj) {
        if (obj instanceof Integer) {
            return super.lastIndexOf((Integer) obj);
        }
        return -1;
    }

    /**
     * Casting to Integer keeps the call on remove(Object), so it removes the first equal value
     * rather than the element at that index.
     */
    public final boolean remove(Object obj) {
        if (obj instanceof Integer) {
            return super.remove((Integer) obj);
        }
        return false;
    }
}
