/*
 * Table of selectable options for a camera field, built from a CameraFieldSelector that holds the
 * visible options, the selected indices and the single- or multi-select mode. addRows inflates one
 * row per visible option, tags it with its index and styles the rows that are already selected.
 * Tapping a row goes either through selectItem or through a deselect path; both update the
 * selector, restyle rows and notify the registered listeners. Positions in rows must match option
 * indices in the selector, so each selection path first checks that rows.size() equals the
 * selector's count.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.dialog.field.CameraFieldSelector;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CCFieldListView extends TableLayout {
    public interface OnListViewItemSelectedListener {
        void onItemSelected(CCFieldListView cCFieldListView, CameraFieldOption cameraFieldOption);
    }

    public ColorStateList textColors = null;
    /**
     * Header rows are kept apart from rows so that rows stays indexed by option position.
     */
    public List<TableRow> headerRows = new ArrayList();
    /**
     * Because this is a set, a listener added twice is still notified only once per event.
     */
    public HashSet<OnListViewItemSelectedListener> listeners = new HashSet();
    public List<TableRow> rows = new ArrayList();
    public CameraFieldSelector wrapper;

    public CCFieldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.wrapper = new CameraFieldSelector(context);
        // Color list for unselected row text. ColorStateList uses the first state set that
        // matches, so the order highlighted, selected, normal, disabled decides which color wins
        // when several states hold at once.
        this.textColors = new ColorStateList(new int[][]{new int[]{16842919}, new int[]{16842908}, new int[]{16842910}, new int[]{-16842910}}, new int[]{ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_highlighted), ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_selected), ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_normal), ContextCompat.getColor(context, ColorRes.main_app_table_view_button_text_color_disabled)});
    }

    public void addRows(LayoutInflater inflater, ViewGroup container) {
        Integer count = Integer.valueOf(0);
        boolean isReseller = getContext().getResources().getBoolean(BoolRes.RESELLER_APP);
        boolean applyIndents = false;
        Iterator it = this.wrapper.visibleOptions.iterator();
        while (it.hasNext()) {
            final CameraFieldOption option = (CameraFieldOption) it.next();
            // For schedule lists, a Schedules header is inserted before the second option, and
            // every option from there on uses the indented layout. Example: options A, B, C give
            // A, header, B indented, C indented.
            if (this.wrapper.isScheduleList() && count.intValue() == 1) {
                TableRow headerRow = (TableRow) inflater.inflate(LayoutRes.view_ccfieldlistview_tablerow, container, false);
                TextView text = (TextView) headerRow.findViewById(ViewIds.ccfieldlistview_text);
                text.setText(getContext().getResources().getString(StringRes.title_schedules));
                text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_cell_text_color));
                addView(headerRow);
                this.headerRows.add(headerRow);
                applyIndents = true;
            }
            TableRow row = (TableRow) inflater.inflate(applyIndents ? LayoutRes.view_ccfieldlistview_indented_tablerow : LayoutRes.view_ccfieldlistview_tablerow, container, false);
            // The tag is the option index that the click handler reads back. It equals the row's
            // position in rows, not its child position in the table, which the header shifts by
            // one.
            row.setTag(count);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean z;
                    Integer idx = (Integer) v.getTag();
                    // In multi-select mode, tapping an already selected row deselects it only when
                    // it is the sole selection; with two or more selected, the tap does nothing.
                    if (CCFieldListView.this.wrapper.isMultiSelect() && CCFieldListView.this.wrapper.selectedIndices.contains(idx)) {
                        if (CCFieldListView.this.wrapper.getSelectedOptions().size() == 1 && CCFieldListView.this.rows.size() == CCFieldListView.this.wrapper.getCount() && idx.intValue() >= 0 && idx.intValue() < CCFieldListView.this.wrapper.getCount()) {
                            TableRow tr = (TableRow) CCFieldListView.this.rows.get(idx.intValue());
                            tr.findViewById(ViewIds.ccfieldlistview_check).setVisibility(View.GONE);
                            ((TextView) tr.findViewById(ViewIds.ccfieldlistview_text)).setTextColor(CCFieldListView.this.textColors);
                            CCFieldListView.this.wrapper.selectedIndices.remove(idx);
                            // Listeners receive null to signal that nothing is selected any more.
                            CCFieldListView.this.notifyItemSelected(null);
                            return;
                        }
                        return;
                    }
                    // z is passed as updateStyle. It is always true in single-select; in
                    // multi-select it is true when index 0 is tapped, when nothing is selected, or
                    // when index 0 is selected. Example: with rows 2 and 3 checked, tapping 4
                    // keeps their checks, while tapping 0 unchecks them before checking 0.
                    if (!CCFieldListView.this.wrapper.isMultiSelect()) {
                        z = true;
                    } else if (idx.intValue() == 0 || CCFieldListView.this.wrapper.selectedIndices.size() == 0 || CCFieldListView.this.wrapper.isIndexSelected(Integer.valueOf(0))) {
                        z = true;
                    } else {
                        z = false;
                    }
                    CCFieldListView.this.selectItem(idx, z);
                }
            });
            ((TextView) row.findViewById(ViewIds.ccfieldlistview_text)).setText(AppUtils.localizeOptionLabel(getContext(), this.wrapper.name, option.getValue(), option.getIdentifier()));
            // Rows whose index the selector already holds as selected get the selected styling as
            // they are built.
            if (this.wrapper.isIndexSelected(count)) {
                styleRow(row, isReseller);
            }
            addView(row);
            this.rows.add(row);
            count = Integer.valueOf(count.intValue() + 1);
        }
    }

    public String getDefaultValue() {
        return this.wrapper.defaultValue;
    }

    public CameraField getField() {
        return this.wrapper.field;
    }

    public String getIdentifier() {
        return this.wrapper.identifier;
    }

    public String getName() {
        return this.wrapper.name;
    }

    public List<CameraFieldOption> getSelectableOptions() {
        return this.wrapper.visibleOptions;
    }

    public CameraFieldOption getSelectedItem() {
        // Returns null while the table is out of step with the selector, for example before
        // addRows has run.
        if (this.rows.size() == this.wrapper.getCount()) {
            return this.wrapper.getSelectedOption();
        }
        return null;
    }

    public Integer getSelectedItemPosition() {
        return this.wrapper.getSelectedIndex();
    }

    public List<CameraFieldOption> getSelectedItems() {
        return this.wrapper.getSelectedOptions();
    }

    public CameraFieldSelector getWrapper() {
        return this.wrapper;
    }

    /**
     * Called with the chosen option after a selection, and with null after the sole selection in
     * multi-select is removed.
     */
    public final void notifyItemSelected(CameraFieldOption selectedItem) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((OnListViewItemSelectedListener) it.next()).onItemSelected(this, selectedItem);
        }
    }

    public void setOnListViewItemSelectedListener(OnListViewItemSelectedListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final boolean selectItem(Integer index, boolean updateStyle) {
        // Rejects an index outside the option range, or a table whose row count differs from the
        // option count. It returns false without touching the selection or notifying anyone.
        if (this.rows.size() != this.wrapper.getCount() || index.intValue() < 0 || index.intValue() >= this.wrapper.getCount()) {
            return false;
        }
        // Unchecks each row in selectedIndices as it stands before setSelection changes it.
        if (updateStyle) {
            Iterator it = this.wrapper.selectedIndices.iterator();
            while (it.hasNext()) {
                TableRow tr = (TableRow) this.rows.get(((Integer) it.next()).intValue());
                tr.findViewById(ViewIds.ccfieldlistview_check).setVisibility(View.GONE);
                ((TextView) tr.findViewById(ViewIds.ccfieldlistview_text)).setTextColor(this.textColors);
            }
        }
        this.wrapper.setSelection(index, updateStyle);
        boolean isReseller = getContext().getResources().getBoolean(BoolRes.RESELLER_APP);
        // The chosen row is styled whether or not updateStyle is set, so in additive multi-select
        // the earlier rows keep their checks.
        styleRow((TableRow) this.rows.get(index.intValue()), isReseller);
        notifyItemSelected((CameraFieldOption) this.wrapper.visibleOptions.get(index.intValue()));
        return true;
    }

    public final void styleRow(TableRow row, boolean isReseller) {
        TextView text = (TextView) row.findViewById(ViewIds.ccfieldlistview_text);
        IconTextView icon = (IconTextView) row.findViewById(ViewIds.ccfieldlistview_check);
        icon.setVisibility(View.VISIBLE);
        int textColor;
        // Shows the check icon. Icon and text take the reseller theme color when this is a
        // reseller build with a theme, and the standard on color otherwise.
        if (!isReseller || !ResellerInfoModel.hasAppTheme(getContext())) {
            textColor = ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_button_text_color_on);
            text.setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_table_view_button_text_color_on));
        } else {
            text.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
            textColor = ResellerInfoModel.getAppTheme(getContext());
        }
        icon.setTextColor(textColor);
    }
}
