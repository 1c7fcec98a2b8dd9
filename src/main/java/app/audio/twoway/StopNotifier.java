/*
 * Predicate for WeakArrayList.forEachLive that calls onStopped on each listener it is given and
 * returns true; the manager argument is not kept.
 */
package app.audio.twoway;

import app.util.WeakArrayList;

public class StopNotifier implements WeakArrayList.IndexedPredicate {
    public StopNotifier(TwoWayAudioManager manager) {
    }

    @Override
    public boolean test(Object o, int index) {
        ((TwoWayAudioManager.TwoWayAudioListener) o).onStopped();
        return true;
    }
}
