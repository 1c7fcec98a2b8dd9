package app.upgrade.center;

import app.upgrade.camera.UpgradeCenterItem;

import app.util.WeakArrayList;

/**
 * Tells each live upgrade listener that an item changed in place (its progress, log or check
 * mark), so that it redraws the item.
 */
public class ItemChangedAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterItem item;

    public ItemChangedAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem item) {
        this.item = item;
    }

    @Override
    public boolean test(Object obj, int index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemStateChanged(item, true);
        return true;
    }
}
