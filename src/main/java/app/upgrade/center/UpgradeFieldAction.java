/*
 * Passes the stored item list to each listener through onItemsChanged and returns true in every
 * case. It differs from the loaded-list action only in which callback it calls.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeFieldAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterManager.UpgradeItemList callback;

    public UpgradeFieldAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterManager.UpgradeItemList callback) {
        this.callback = callback;
    }

    @Override
    public boolean test(Object obj, int api_index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemsChanged(this.callback);
        return true;
    }
}
