/*
 * An ArrayList that holds its items through WeakValue wrappers, so they do not keep the items
 * alive. get unwraps an entry and returns null once its referent has been collected. indexOf,
 * contains, add and remove compare against live referents, rejecting duplicates and dropping
 * collected entries as they go. forEachLive and getLiveItems skip collected entries without
 * removing them.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WeakArrayList extends ArrayList<Object> {

    @Override
    public boolean add(Object item){

        // Rejects items already present and returns false for them; the indexOf check also purges
        // collected entries.
        if (indexOf(item) < 0) {
            WeakValue<Object> newItem = new WeakValue<>(item);
            return super.add(newItem);
        }

        return false;
    }

    /**
     * The first pass finds the first live entry equal to item. Collected entries are noticed only
     * before that match, since the loop stops there.
     */
    @Override
    public int indexOf(Object item) {
        int index = -1;
        boolean containsNullObject = false;

        for (int i = 0; i < this.size(); i++) {
            Object o = (Object) get(i);
            if (o != null && o.equals(item)) {
                index = i;
                break;
            }
            else if (o == null) {
                containsNullObject = true;
            }

        }

        // Drop entries whose referents have been collected
        while (containsNullObject) {

            boolean hit = false;
            for (int i = 0; i < this.size(); i++) {
                Object o = (Object) get(i);
                if (o == null) {
                    hit = true;
                    break;
                }
            }

            if (hit == false) {
                break;
            }

            for (int i = 0; i < this.size(); i++) {
                Object o = (Object) get(i);
                if (o == null) {
                    super.remove(i);
                    // Only removals before the match shift its position.
                    if (i < index) {
                        index--;
                    }
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Passes each live item with its current index and stops as soon as the predicate returns
     * false. Collected entries are skipped, not removed.
     */
    public void forEachLive(IndexedPredicate p) {

        for (int i = 0; i < this.size(); i++) {

            if (get(i) == null) {
                continue;
            }

            if (p.test(get(i), i) == false){
                break;
            }
        }
    }

    public interface IndexedPredicate {
        public boolean test(Object o, int index);
    }

    @Override
    public boolean addAll(Collection<?> c){
        boolean result =  true;

        Iterator<?> i = c.iterator();
        while(i.hasNext())
        {
            Object cur = i.next();
            // The check runs against this list, so a duplicate within c is skipped as well, and
            // each check also purges collected entries.
            if(this.contains(cur))
            {
                continue;
            }
            result = (super.add(new WeakValue<>(cur)) && result);
        }

        return result;
    }

    /**
     * A snapshot of strong references to the live items, in list order.
     */
    public List<Object> getLiveItems() {
        ArrayList<Object> list = new ArrayList<>();

        for (int i = 0; i < super.size(); i++) {

            Object item = ((WeakValue<Object>)super.get(i)).get();

            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    @Override
    public boolean contains(Object object){
        return (indexOf(object) >= 0);
    }

    @Override
    public Object get(int index) {
        // An index at or past size returns null instead of throwing; a negative index still
        // reaches ArrayList and throws.
        WeakValue<Object> t = (index < size()) ? (WeakValue<Object>)super.get(index) : null;

        if (t == null) {
            return null;
        }

        return t.get();
    }

    @Override
    public boolean remove(Object object){
        // indexOf purges first, so the index it returns is valid for the removal.
        int index = indexOf(object);
        return index < 0 ? false : (super.remove(index) != null);
    }
}
