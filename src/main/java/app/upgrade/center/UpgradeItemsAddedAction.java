package app.upgrade.center;

/**
 * Posted to the main thread when a scan reports items that were not in the list yet: tells each
 * live upgrade listener of them.
 */
public class UpgradeItemsAddedAction implements Runnable {
    public final UpgradeCenterManager manager;
    public final UpgradeCenterManager.UpgradeItemList items;

    public UpgradeItemsAddedAction(UpgradeCenterManager manager, UpgradeCenterManager.UpgradeItemList items) {
        this.manager = manager;
        this.items = items;
    }

    @Override
    public void run() {
        manager.listeners.forEachLive(new UpgradeCallbackAction(manager, items));
    }
}
