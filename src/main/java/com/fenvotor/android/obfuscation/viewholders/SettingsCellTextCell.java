/*
 * Binds a settings row with a title, a value text and a cog button that reports clicks to the
 * row's ItemListener. The flag passed to onInitialize picks the selected or unselected colour for
 * the title and the cog, and together with the record's visible field it decides whether the cog
 * shows. The record's enabled field decides whether the value text shows.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.cache.model.ItemListener;
import app.cache.model.SettingsListAdapter;
import app.cache.model.ValueRecord;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconButton;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsCellTextCell extends SettingsCellCell {

    public IconButton cog;
    public FontFitTextView title;
    public FontFitTextView value;

    public SettingsCellTextCell(View view) {
        super(view);
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemView");
            throw null;
        }
        // Views are looked up once; a missing id leaves a field null, and each use below checks
        // for that.
        this.title = (FontFitTextView) view.findViewById(ViewIds.title);
        this.value = (FontFitTextView) view.findViewById(ViewIds.value);
        this.cog = (IconButton) view.findViewById(ViewIds.cog);
    }

    @Override
    public void onInitialize(final SettingsListAdapter recyclerPageAdapter, final ValueRecord valueRecord, final ItemListener itemListener, boolean z) {
        ValueRecord valueRecord2 = valueRecord;
        // One colour serves both the title and the cog, so the two always match.
        int i = z ? CCView.OptionSelectColor() : CCView.OptionUnSelectColor();
        TextView textView = this.title;
        if (textView != null) {
            textView.setText(valueRecord2 != null ? valueRecord2.label : null);
        }
        TextView textView2 = this.title;
        if (textView2 != null) {
            textView2.setTextColor(i);
        }
        IconButton iconButton = this.cog;
        if (iconButton != null) {
            // The cog text comes from a string resource, read through the row's context.
            View view = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
            iconButton.setText(view.getContext().getString(StringRes.APP_COG_BUTTON), TextView.BufferType.NORMAL);
        }
        IconButton iconButton2 = this.cog;
        if (iconButton2 != null) {
            iconButton2.setTextColor(i);
        }
        IconButton iconButton3 = this.cog;
        if (iconButton3 != null) {
            iconButton3.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
        }
        if (valueRecord2 != null) {
            // The cog shows only when the record is visible and the flag is set: visible true with
            // the flag false gives 1, so the cog is set to GONE (8), while both true gives 0,
            // VISIBLE.
            int i2 = (!valueRecord2.visible || !z) ? 1 : 0;
            IconButton iconButton4 = this.cog;
            if (iconButton4 != null) {
                iconButton4.setVisibility(i2 != 0 ? 8 : 0);
            }
            IconButton iconButton5 = this.cog;
            if (iconButton5 != null) {
                // The click reports the adapter and the record from this bind; a later bind
                // replaces the listener.
                iconButton5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ItemListener listener = itemListener;
                        if (listener != null) {
                            listener.onItemChanged(recyclerPageAdapter, valueRecord);
                        }
                    }
                });
            }
            // For an enabled record the value text shows the extra only if it is a String; any
            // other extra leaves the text empty.
            if (valueRecord2.enabled) {
                TextView textView3 = this.value;
                if (textView3 != null) {
                    textView3.setVisibility(View.VISIBLE);
                }
                TextView textView4 = this.value;
                if (textView4 != null) {
                    Object obj = valueRecord2.extra;
                    textView4.setText(obj instanceof String ? (String) obj : null);
                }
                TextView textView5 = this.value;
                if (textView5 != null) {
                    textView5.setTextColor(CCView.BodyTextColor());
                }
                FontFitTextView fontFitTextView = this.value;
                if (fontFitTextView != null) {
                    fontFitTextView.setTextSize(0, ViewHolder_SettingsKt.getTEXT_SIZE());
                    return;
                }
                return;
            }
            // A disabled record hides the value text entirely.
            TextView textView6 = this.value;
            if (textView6 != null) {
                textView6.setVisibility(View.GONE);
            }
        } else {
            // A null record throws here, but only after the title and the cog have already been
            // styled.
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public final IconButton getCog() {
        return this.cog;
    }

    public final FontFitTextView getTitle() {
        return this.title;
    }

    public final FontFitTextView getValue() {
        return this.value;
    }

    public final void setCog(IconButton iconButton) {
        this.cog = iconButton;
    }

    public final void setTitle(FontFitTextView fontFitTextView) {
        this.title = fontFitTextView;
    }

    public final void setValue(FontFitTextView fontFitTextView) {
        this.value = fontFitTextView;
    }
}
