/*
 * Base holder that keeps its owning upgrade item only through a weak reference, next to a data
 * delegate slot.
 */
package app.upgrade.camera;

import java.lang.ref.WeakReference;

public abstract class UpgradeItemHolder {
    public Delegate data;
    public WeakReference<UpgradeCenterItem> ownerRef;

    public interface Delegate {
    }

    public UpgradeItemHolder(UpgradeCenterItem owner) {
        this.ownerRef = new WeakReference<>(owner);
    }
}
