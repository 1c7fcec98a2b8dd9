/*
 * Unlike the other listener actions, test returns the listener's own answer. It is true when
 * matchesValue rejects the stored name and value pair, and false when they match.
 */
package app.upgrade.center;

import app.util.WeakArrayList;

public class UpgradeItemKeyAction implements WeakArrayList.IndexedPredicate {
    public final String name;
    public final String value;

    public UpgradeItemKeyAction(UpgradeCenterManager upgradeCenterManager, String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean test(Object obj, int index) {
        return !((UpgradeCenterManager.UpgradeListener) obj).matchesValue(this.name, this.value);
    }
}
