package app.upgrade.center;

import app.util.WeakArrayList;

/**
 * Tells each live upgrade listener which items a reload removed from the list.
 */
public class ItemsRemovedAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterManager.UpgradeItemList items;

    public ItemsRemovedAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterManager.UpgradeItemList items) {
        this.items = items;
    }

    @Override
    public boolean test(Object obj, int index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemsChanged(items);
        return true;
    }
}
