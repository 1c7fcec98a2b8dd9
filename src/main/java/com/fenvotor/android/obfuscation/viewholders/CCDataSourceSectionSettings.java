package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.model.ItemListener;
import app.cache.model.SettingsListAdapter;
import app.cache.model.ValueKind;
import app.cache.model.ValueRecord;
import app.cell.CellType;
import app.pager.RecyclerPageAdapter;
import app.view.ids.StringRes;

/**
 * The one section of a SettingsListAdapter: a row per ValueRecord, a slider row for range and
 * list records and a text row for the others, each bound with the adapter's item listener. Its
 * footer toggles the adapter's multi-select.
 */
public final class CCDataSourceSectionSettings extends RecyclerPageAdapter.TitledSection {

    public final ItemListener listener;

    public CCDataSourceSectionSettings(SettingsListAdapter adapter, ItemListener listener) {
        super(adapter, null);
        this.listener = listener;
    }

    @Override
    public RecyclerPageAdapter.BaseSection makeCopy() {
        return new CCDataSourceSectionSettings((SettingsListAdapter) this.weakReferenceAdapter.get(), this.listener);
    }

    @Override
    public CellType getCustomViewTypeAtPosition(int position) {
        ValueRecord record = (ValueRecord) this.entries.get(position);
        if (record.kind == ValueKind.RANGE || record.kind == ValueKind.LIST) {
            return ViewHolder_SettingsKt.getCCAdapter_Settings_Cell_Slider();
        }
        return ViewHolder_SettingsKt.getCCAdapter_Settings_Cell_Text();
    }

    @Override
    public boolean shouldShowFooter() {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolderMore(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindFooterViewHolder(holder);
        FooterViewHolderMore footer = (FooterViewHolderMore) holder;
        if (footer.title != null) {
            footer.title.setText(getStringResource(StringRes.Help_Text_more_options));
        }
    }

    /**
     * A row is drawn as selected when the adapter holds its record among its selections.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ValueRecord record = (ValueRecord) this.entries.get(position);
        boolean selected = selectedObjects().contains(record);
        ((SettingsCellCell) holder).initialize((SettingsListAdapter) this.weakReferenceAdapter.get(), record, this.listener, selected);
    }
}
