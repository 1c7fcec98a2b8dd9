package app.util;

import java.lang.ref.WeakReference;

public class WeakValue<T> extends WeakReference<T> {

    public WeakValue(T item){
        super(item);
    }

    @Override
    public boolean equals(Object itemToCompare){
        // Compares referents. Anything but a WeakValue, or one whose referent has been collected,
        // is not equal.
        if (this == itemToCompare) return true;
        Object other = (itemToCompare instanceof WeakValue) ? ((WeakValue<?>)itemToCompare).get() : null;
        return other != null && other.equals(get());
    }

    @Override
    public int hashCode(){
        // Follows equals: the referent's hash, or 0 once it has been collected.
        T item = get();
        return item == null ? 0 : item.hashCode();
    }

}
