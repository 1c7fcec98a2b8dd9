package app.upgrade.center;

import app.upgrade.camera.UpgradeCenterItem;

import app.util.WeakArrayList;

/**
 * Tells each live upgrade listener that an item changed in place (its progress, log, check mark
 * or password), so that it redraws the item alone, as setItemState does: on the scan screen that
 * is the item's row and the add button.
 */
public class ItemChangedAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterItem item;

    public ItemChangedAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem item) {
        this.item = item;
    }

    @Override
    public boolean test(Object obj, int index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemStateChanged(item, false);
        return true;
    }
}
