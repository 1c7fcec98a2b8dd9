/*
 * Passes the stored item list to each listener it is tested against through onItemsLoaded. test
 * returns true for every listener.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeCallbackAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterManager.UpgradeItemList callback;

    public UpgradeCallbackAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterManager.UpgradeItemList callback) {
        this.callback = callback;
    }

    @Override
    public boolean test(Object obj, int api_index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemsLoaded(this.callback);
        return true;
    }
}
