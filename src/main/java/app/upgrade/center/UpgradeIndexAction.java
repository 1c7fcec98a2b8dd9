/*
 * Sends the count held at construction to each listener through onBadgeCountChanged.
 * UpgradeSelectionSaver builds it with the number of selected entries.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeIndexAction implements WeakArrayList.IndexedPredicate {
    public final int index;

    public UpgradeIndexAction(UpgradeCenterManager upgradeCenterManager, int i) {
        this.index = i;
    }

    @Override
    public boolean test(Object obj, int api_index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onBadgeCountChanged(this.index);
        return true;
    }
}
