package app.upgrade.center;

import app.upgrade.camera.UpgradeCenterItem;

/**
 * Posted to the main thread when a scan reports an item that is already in the list: tells each
 * live upgrade listener that it changed.
 */
public class UpgradeItemChangedAction implements Runnable {
    public final UpgradeCenterManager manager;
    public final UpgradeCenterItem item;

    public UpgradeItemChangedAction(UpgradeCenterManager manager, UpgradeCenterItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void run() {
        manager.listeners.forEachLive(new ItemChangedAction(manager, item));
    }
}
