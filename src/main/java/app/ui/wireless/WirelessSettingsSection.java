package app.ui.wireless;

import androidx.recyclerview.widget.RecyclerView;

import app.pager.RecyclerPageAdapter;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType;
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Cell;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_WirelessKt;

/**
 * The rows of the camera Wi-Fi form, without header or footer: a selector cell for SELECTOR
 * fields, a text cell for the others, each bound to its field and the field's listener.
 */
public class WirelessSettingsSection extends RecyclerPageAdapter.TitledSection {

    public WirelessSettingsSection(RecyclerPageAdapter adapter, WirelessSettingsActivity activity) {
        super(adapter, null);
    }

    @Override
    public RecyclerPageAdapter.BaseSection makeCopy() {
        return new WirelessSettingsSection(weakReferenceAdapter.get(), null);
    }

    @Override
    public boolean shouldShowHeader() {
        return false;
    }

    @Override
    public boolean shouldShowFooter() {
        return false;
    }

    @Override
    public b.l.a getCustomViewTypeAtPosition(int position) {
        CCWirelessSettingsField field = (CCWirelessSettingsField) entries.get(position);
        return field.getType() == CCWirelessSettingsFieldType.SELECTOR
                ? ViewHolder_WirelessKt.getCCWirelessSettingsCellSelector()
                : ViewHolder_WirelessKt.getCCWirelessSettingsCellTextField();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        if (holder instanceof CCWirelessSettings_Cell) {
            CCWirelessSettingsField field = (CCWirelessSettingsField) entries.get(position);
            ((CCWirelessSettings_Cell) holder).initialize(field, field.getListener());
        }
    }
}
