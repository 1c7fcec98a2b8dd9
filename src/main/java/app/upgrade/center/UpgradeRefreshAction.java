/*
 * Asks each listener it is tested against to refresh through onRefreshRequested, returning true
 * for all of them.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeRefreshAction implements WeakArrayList.IndexedPredicate {
    public UpgradeRefreshAction(UpgradeCenterManager upgradeCenterManager) {    }

    @Override
    public boolean test(Object obj, int index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onRefreshRequested();
        return true;
    }
}
