/*
 * Holds one section's entries as an untyped list; entries are added and removed one at a time or
 * in bulk, and callers read them by index or through the list itself.
 */
package app.pager;

import java.util.ArrayList;
import java.util.List;

public class EntryGroup {

    public final ArrayList<Object> items = new ArrayList<Object>();

    public void add(Object entry) {
        this.items.add(entry);
    }

    /**
     * A null list is ignored instead of raising an error, and removeAll does the same; getItems
     * hands out the field itself, so changes through it show here.
     */
    public <T> void addAll(List<? extends T> entries) {
        if (entries != null) this.items.addAll(entries);
    }

    public void clear() {
        this.items.clear();
    }

    public List<Object> getItems() {
        return items;
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public <T> void removeAll(List<? extends T> entries) {
        if (entries != null) this.items.removeAll(entries);
    }

    public void remove(Object entry) {
        this.items.remove(entry);
    }
}
