package app.util;

import java.lang.ref.WeakReference;

public class WeakValue<T> extends WeakReference<T> {

    public WeakValue(T item){
        super(item);
    }

    @Override
    public boolean equals(Object itemToCompare){
        // Compares referents. The argument must be a WeakValue whose referent is still alive.
        return ((WeakValue<?>)itemToCompare).get().equals(get());
    }

}
