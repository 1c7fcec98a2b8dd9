/*
 * Saves the upgrade-center selection set under a fixed preferences file and key, then recounts the
 * saved entries. It pushes that count to the manager's live listeners as a badge update. The owner
 * must be an UpgradeCenterManager, because saveSelection casts it.
 */
package app.upgrade.center;

import app.util.Preferences;

import java.util.HashSet;
import java.util.Set;

public class UpgradeSelectionSaver {
    public Owner owner;

    public interface Owner {
    }

    public UpgradeSelectionSaver(Owner owner) {
        this.owner = owner;
    }

    public final void saveSelection(Set<String> selection) {
        Preferences.putToFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", selection);
        Owner currentOwner = this.owner;
        int count = countSelected();
        UpgradeCenterManager manager = (UpgradeCenterManager) currentOwner;
        manager.listeners.forEachLive(new UpgradeIndexAction(manager, count));
    }

    public int countSelected() {
        Set<String> sel = (Set) Preferences.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet());
        int count = 0;
        if (sel != null) {
            // Entries are stored as "<key>___<YES|NO>"
            for (String str : sel) {
                // Example: "cam1___YES" splits into "cam1" and "YES" and is counted. An entry
                // without the separator has no element 1 and throws.
                if (str.split("___")[1].equals("YES")) {
                    ++count;
                }
            }
        }
        return count;
    }
}
