/*
 * Posted to a switch during binding; when it runs, it attaches a SwitchCheckedListener that reads
 * the section and item from this runnable, so check changes after that point call applyToggle for
 * this row.
 */
package app.cache.upgrade;

import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterItem;

public class SwitchBindRunnable implements Runnable {

    public final ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch holder;
    public final UpgradeCenterItemSection section;
    public final UpgradeCenterItemSection.Item item;

    @Override
    public void run() {
        holder.aSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    }

    public SwitchBindRunnable(UpgradeCenterItemSection.SectionAdapter sectionAdapter, ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch holder, UpgradeCenterItemSection section, UpgradeCenterItemSection.Item item) {
        this.holder = holder;
        this.section = section;
        this.item = item;
    }


}
