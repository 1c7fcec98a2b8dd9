/*
 * Every entry is a CCWirelessSettingsField. Its field type picks the cell kind, and binding passes
 * the field and its own listener to the cell. Whether the footer exists, and its label, come from
 * the static WirelessSettingsActivity.defaultSettings at the moment they are asked for. The values
 * saved on a tap come from the activity's settings presenter at tap time.
 */
package app.ui.wireless;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.camera.config.WifiEncryption;
import app.camera.wireless.SaveButtonType;
import app.pager.RecyclerPageAdapter;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Cell;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_WirelessKt;

/**
 * The rows of the camera Wi-Fi form, without header: a selector cell for SELECTOR fields, a text
 * cell for the others, each bound to its field and the field's listener; and, unless the screen's
 * setup asks for the save in the navigation bar (NAV_SAVE_BUTTON), a footer button (Save, or Next
 * in the add-camera flow) that sends the form through WirelessSettingsActivity.saveWirelessSettings.
 */
public class WirelessSettingsSection extends RecyclerPageAdapter.TitledSection {

    /**
     * May be null; shouldShowFooter then returns false, so the footer's click handler is never set
     * up without an activity.
     */
    private final WirelessSettingsActivity activity;

    public WirelessSettingsSection(RecyclerPageAdapter adapter, WirelessSettingsActivity activity) {
        super(adapter, null);
        this.activity = activity;
    }

    @Override
    public RecyclerPageAdapter.BaseSection makeCopy() {
        // The copy shares the same activity, so it shows the same footer.
        return new WirelessSettingsSection(weakReferenceAdapter.get(), activity);
    }

    @Override
    public boolean shouldShowHeader() {
        return false;
    }

    @Override
    public boolean shouldShowFooter() {
        // For example, executeSaveType NEXT_BUTTON shows a footer labelled Next, and
        // NAV_SAVE_BUTTON shows none.
        return activity != null && WirelessSettingsActivity.defaultSettings.executeSaveType != SaveButtonType.NAV_SAVE_BUTTON;
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindFooterViewHolder(holder);
        // The same test that decides whether a footer is shown guards the label and the click
        // listener.
        if (shouldShowFooter()) {
            TextView button = holder.itemView.findViewById(R.id.title);
            button.setText(WirelessSettingsActivity.defaultSettings.executeSaveType == SaveButtonType.NEXT_BUTTON
                    ? R.string.label_next : R.string.save);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fetched on each tap so that the latest edits are saved; with no presenter
                    // the tap does nothing.
                    WirelessSettingsPresenter form = activity.getSettingsAdapter();
                    if (form != null) {
                        // The SSID and password are passed as the form's texts, and the encryption
                        // label is turned into a WifiEncryption value.
                        WirelessSettingsActivity.saveWirelessSettings(activity, form.getSettingValues().get(WirelessSettingsPresenter.Companion.getSSID_KEY()),
                                form.getSettingValues().get(WirelessSettingsPresenter.Companion.getPASSWORD_KEY()),
                                WifiEncryption.fromLabel(form.getSettingValues().get(WirelessSettingsPresenter.Companion.getENCRYPTION_KEY())));
                    }
                }
            });
        }
    }

    @Override
    public b.l.a getCustomViewTypeAtPosition(int position) {
        // Every entry is cast to a field, so anything else added to this section fails here.
        CCWirelessSettingsField field = (CCWirelessSettingsField) entries.get(position);
        return field.getType() == CCWirelessSettingsFieldType.SELECTOR
                ? ViewHolder_WirelessKt.getCCWirelessSettingsCellSelector()
                : ViewHolder_WirelessKt.getCCWirelessSettingsCellTextField();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // Holders of other types keep only the base binding.
        if (holder instanceof CCWirelessSettings_Cell) {
            CCWirelessSettingsField field = (CCWirelessSettingsField) entries.get(position);
            ((CCWirelessSettings_Cell) holder).initialize(field, field.getListener());
        }
    }
}
