/*
 * A list of entry groups whose lookups and object removal answer "absent" at once for any argument
 * that is not an EntryGroup.
 */
package app.pager;

import java.util.ArrayList;

public final class EntryGroupList extends ArrayList<EntryGroup> {

    public final boolean contains(Object element) {
        if (element instanceof EntryGroup) {
            return super.contains(element);
        } else return false;
    }

    public final int indexOf(Object element) {
        if (element instanceof EntryGroup) {
            return super.indexOf(element);
        } else return -1;
    }

    public final int lastIndexOf(Object element) {
        if (element instanceof EntryGroup) {
            return super.lastIndexOf(element);
        } else return -1;
    }

    /**
     * Only the object overload is narrowed; remove(int) keeps ArrayList's behaviour, and matching
     * uses EntryGroup's equals, which the shown class leaves as identity.
     */
    public final boolean remove(Object element) {
        if (element instanceof EntryGroup) {
            return super.remove(element);
        } else return false;
    }
}
