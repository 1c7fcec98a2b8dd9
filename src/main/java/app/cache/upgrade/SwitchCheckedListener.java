/*
 * Forwards each check change to UpgradeCenterItemSection.applyToggle with the section and item
 * kept by the SwitchBindRunnable that installed this listener.
 */
package app.cache.upgrade;

import android.widget.CompoundButton;

public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final SwitchBindRunnable runnable;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        UpgradeCenterItemSection.applyToggle(this.runnable.section, this.runnable.item, isChecked);
    }

    public SwitchCheckedListener(SwitchBindRunnable runnable) {
        this.runnable = runnable;
    }


}
