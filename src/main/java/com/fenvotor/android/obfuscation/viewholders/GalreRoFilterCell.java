/*
 * Row for one GalreRoManager filter item. It shows the item's label, a rounded square in the
 * analytic's color, and a chevron. `setup` styles the row by the item's enabled flag, then dims it
 * when the analytic's JSON "enabled" entry reads "0" and the manager isn't loading. The views are
 * looked up by id in the constructor and have public setters, so `setup` null-checks every one
 * before using it. The analytic is read from the item up to three times in one pass.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.R;
import app.pager.RecyclerPageAdapter;
import app.util.ColorUtils;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import kotlin.text.StringsKt;

import org.json.JSONException;

public final class GalreRoFilterCell extends RecyclerPageAdapter.TaggedViewHolder {

    public CCView square;
    public TextView title;
    public IconTextView chevron;
    public ConstraintLayout mainLayout;

    /**
     * `findViewById` returns null when the id is absent from the view's tree, which is why each
     * field may be null.
     */
    public GalreRoFilterCell(View view) {
        super(view);

        this.square = view.findViewById(R.id.square);
        this.title = view.findViewById(R.id.labelText);
        this.chevron = view.findViewById(R.id.chevron);
        this.mainLayout = view.findViewById(R.id.mainLayout);
    }

    public final CCView getSquare() {
        return this.square;
    }

    public final void setSquare(CCView cCView) {
        this.square = cCView;
    }

    public final TextView getTitle() {
        return this.title;
    }

    public final void setTitle(TextView textView) {
        this.title = textView;
    }

    public final IconTextView getChevron() {
        return this.chevron;
    }

    public final void setChevron(IconTextView iconTextView) {
        this.chevron = iconTextView;
    }

    public final ConstraintLayout getMainLayout() {
        return this.mainLayout;
    }

    public final void setMainLayout(ConstraintLayout constraintLayout) {
        this.mainLayout = constraintLayout;
    }

    /**
     * With a null item, the title is cleared, the color falls back to 0, enabled is null so the
     * unselected styling applies, and `boolVal` stays null so no dimming happens.
     */
    public final void setup(GalreRoFilterItem galreRoFilterItem) {
        String boolVal = null;
        GalreRoManager.FilterData analytic;
        TextView textView = this.title;
        if (textView != null) {
            String label;
            if (galreRoFilterItem == null || (analytic = galreRoFilterItem.getAnalytic()) == null) {
                label = null;
            } else {
                label = analytic.getLabel();
            }
            textView.setText(label);
        }

        TextView titleText = this.title;
        if (titleText != null) {
            titleText.setTextColor(CCView.BodyTextColor());
        }

        Integer color;
        if (galreRoFilterItem == null || (analytic = galreRoFilterItem.getAnalytic()) == null) {
            color = null;
        } else {
            color = analytic.getColor();
        }
        // A missing color becomes 0, which as an ARGB int is fully transparent. The border color
        // is then derived from that same value.
        if (color == null) {
            color = 0;
        }
        CCView squareText = this.square;
        if (squareText != null) squareText.setBackgroundColor(color);

        CCView squareText2 = this.square;
        if (squareText2 != null) squareText2.setBorderColor(ColorUtils.adjustColor(color, 0.6F));

        CCView squareText3 = this.square;
        if (squareText3 != null) squareText3.setBorderWidth(6);

        CCView squareText4 = this.square;
        if (squareText4 != null) squareText4.setCornerRadius(30);

        Boolean enabled;
        if (galreRoFilterItem != null) {
            enabled = galreRoFilterItem.getEnabled();
        } else {
            enabled = null;
        }
        // A JSONException from `getString`, for example when the "enabled" key is missing, sets
        // `boolVal` to "0", which dims the row below.
        if (galreRoFilterItem != null && (analytic = galreRoFilterItem.getAnalytic()) != null) {
            try {
                boolVal = analytic.json.getString("enabled");
            } catch (JSONException e) {
                e.printStackTrace();
                boolVal = "0";
            }
        }
        Log.e("isEnabled=>", "" + boolVal);
        // Only a true enabled flag shows the chevron and selects the title color. Null or false
        // hides the chevron with INVISIBLE, which keeps its layout space. The chevron is colored
        // with the select color in both branches.
        if (enabled != null && enabled) {
            TextView chevrontext = this.chevron;
            if (chevrontext != null) {
                chevrontext.setVisibility(View.VISIBLE);
            }
            TextView title = this.title;
            if (title != null) {
                title.setTextColor(CCView.OptionSelectColor());
            }
            TextView chevronText = this.chevron;
            if (chevronText != null) {
                chevronText.setTextColor(CCView.OptionSelectColor());
            }
        } else {
            TextView chevrontext2 = this.chevron;
            if (chevrontext2 != null) {
                chevrontext2.setVisibility(View.INVISIBLE);
            }
            TextView title2 = this.title;
            if (title2 != null) {
                title2.setTextColor(CCView.OptionUnSelectColor());
            }
            TextView chevronText2 = this.chevron;
            if (chevronText2 != null) {
                chevronText2.setTextColor(CCView.OptionSelectColor());
            }
        }

        // Opacity is reset to full each time, so a row dimmed in an earlier bind doesn't stay
        // dimmed. The check below compares `boolVal` with "0" case-sensitively and null-safely, so
        // a null `boolVal` never dims.
        if (this.mainLayout != null) this.mainLayout.setAlpha(1f);
        // Analytics switched off on the device are dimmed
        if (StringsKt.equals(boolVal, "0", false) && !GalreRoManager.loading) {
            // This runs only while GalreRoManager.loading is false. It overrides the enabled
            // styling above by hiding the chevron and unselecting the title.
            TextView chevrontext3 = this.chevron;
            if (chevrontext3 != null) {
                chevrontext3.setVisibility(View.INVISIBLE);
            }
            TextView title3 = this.title;
            if (title3 != null) {
                title3.setTextColor(CCView.OptionUnSelectColor());
            }
            ConstraintLayout mainLayoutText = this.mainLayout;
            if (mainLayoutText != null) {
                mainLayoutText.setAlpha(0.5f);
            }
        }
    }
}
