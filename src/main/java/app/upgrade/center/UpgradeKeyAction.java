/*
 * Delivers the stored item together with its string key to each listener through onItemMessage.
 * test ignores the index argument and returns true every time.
 */
package app.upgrade.center;

import app.upgrade.camera.UpgradeCenterItem;

import app.util.WeakArrayList;

public class UpgradeKeyAction implements WeakArrayList.IndexedPredicate {
    public final UpgradeCenterItem item;
    public final String key;

    public UpgradeKeyAction(UpgradeCenterManager upgradeCenterManager, UpgradeCenterItem item, String key) {
        this.item = item;
        this.key = key;
    }

    @Override
    public boolean test(Object obj, int index) {
        ((UpgradeCenterManager.UpgradeListener) obj).onItemMessage(this.item, this.key);
        return true;
    }
}
