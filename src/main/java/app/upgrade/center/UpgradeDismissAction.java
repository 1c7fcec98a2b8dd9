/*
 * Calls onReset on each listener it is tested against and returns true for every one.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeDismissAction implements WeakArrayList.IndexedPredicate {
    public UpgradeDismissAction(UpgradeCenterManager upgradeCenterManager) {    }

    @Override
    public boolean test(Object obj, int api_index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onReset();
        return true;
    }
}
