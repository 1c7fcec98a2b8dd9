/*
 * Base holder for settings rows: initialize records the adapter, the setting and its listener,
 * then calls the onInitialize hook that subclasses override to draw the row. Because the fields
 * are set first, a subclass can read them through the getters while it binds.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.pager.RecyclerPageAdapter;
import app.cache.model.ItemListener;
import app.cache.model.SettingsListAdapter;
import app.cache.model.ValueRecord;

import kotlin.jvm.internal.Intrinsics;

public class SettingsCellCell extends RecyclerPageAdapter.TaggedViewHolder {

    public ItemListener delegate;
    public SettingsListAdapter parent;
    public ValueRecord setting;

    public SettingsCellCell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemView");
            throw null;
        }
    }

    public final ItemListener getDelegate() {
        return this.delegate;
    }

    public final SettingsListAdapter getParent() {
        return this.parent;
    }

    public final ValueRecord getSetting() {
        return this.setting;
    }

    public final void initialize(SettingsListAdapter settingsListAdapter, ValueRecord valueRecord, ItemListener itemListener, boolean z) {
        this.parent = settingsListAdapter;
        this.setting = valueRecord;
        this.delegate = itemListener;
        // The flag is passed through unchanged; only subclasses give it meaning.
        onInitialize(settingsListAdapter, valueRecord, itemListener, z);
    }

    /**
     * The default hook does nothing, so a plain holder keeps whatever its layout shows.
     */
    public void onInitialize(SettingsListAdapter settingsListAdapter, ValueRecord valueRecord, ItemListener itemListener, boolean z) {
    }

    public final void setDelegate(ItemListener itemListener) {
        this.delegate = itemListener;
    }

    public final void setParent(SettingsListAdapter settingsListAdapter) {
        this.parent = settingsListAdapter;
    }

    public final void setSetting(ValueRecord valueRecord) {
        this.setting = valueRecord;
    }
}
