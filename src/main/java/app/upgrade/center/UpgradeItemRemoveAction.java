/*
 * Reports the stored item to each listener through onItemStateChanged with a false state flag. It
 * returns true for every listener tested.
 */
package app.upgrade.center;

import app.upgrade.camera.UpgradeCenterItem;

import app.util.WeakArrayList;

public class UpgradeItemRemoveAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterItem item;

    public UpgradeItemRemoveAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem item) {
        this.item = item;
    }

    @Override
    public boolean test(Object obj, int api_index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemStateChanged(item, false);
        return true;
    }
}
