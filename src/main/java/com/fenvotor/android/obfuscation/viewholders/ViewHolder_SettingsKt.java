/*
 * Defines two settings cell types, each pairing a cell class with its layout resource, plus a
 * shared text size exposed through static get and set methods.
 */
package com.fenvotor.android.obfuscation.viewholders;

import app.view.ids.LayoutRes;

import app.cell.CellType;

import com.fenvotor.android.view.CCView;

public final class ViewHolder_SettingsKt {

    /**
     * CCAdapter_Settings_Cell_Text
     */
    public static final CellType CCAdapter_Settings_Cell_Text = new CellType(SettingsCellTextCell.class, LayoutRes.adapter_settings_cell_text);

    /**
     * CCAdapter_Settings_Cell_Slider
     */
    public static final CellType CCAdapter_Settings_Cell_Slider = new CellType(SettingsCellSliderCell.class, LayoutRes.adapter_settings_cell_slider);

    /**
     * TEXT_SIZE
     */
    public static float TEXT_SIZE = CCView.UIMULTIPLIER() * 44;

    public static final CellType getCCAdapter_Settings_Cell_Slider() {
        return CCAdapter_Settings_Cell_Slider;
    }

    public static final CellType getCCAdapter_Settings_Cell_Text() {
        return CCAdapter_Settings_Cell_Text;
    }

    public static final float getTEXT_SIZE() {
        return TEXT_SIZE;
    }

    /**
     * TEXT_SIZE starts at 44 times the UI multiplier, read once when the class loads (66 for a
     * multiplier of 1.5). This setter replaces it for every later caller, and nothing recomputes
     * it.
     */
    public static final void setTEXT_SIZE(float size) {
        TEXT_SIZE = size;
    }
}
