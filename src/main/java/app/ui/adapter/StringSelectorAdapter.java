/*
 * Shows a list of strings as checkable rows, with either single or multiple selection. The
 * selection methods change checkedStates and call notifyDataSetChanged so that getView redraws the
 * rows. getView shows the label from StringSelectorActivity.optionLabels when one exists for a
 * string. Rows in indentedPositions are drawn as section headers, and later rows are padded.
 * Unchecked rows are coloured by the per-position options list when it is present.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppUtils;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StringSelectorAdapter extends ArrayAdapter<String> {

    /**
     * multiSelect decides whether checking a row clears the other checks, and selectFirstByDefault
     * makes getView check row 0 while nothing is checked.
     */
    public boolean multiSelect = false, selectFirstByDefault = false;
    /**
     * Null unless the second constructor is used; when set, getView calls options.get(position)
     * for every unchecked non-header row.
     */
    public ArrayList<StringSelectorOptions> options;

    /**
     * Header positions: getView hides the check icon on these rows and pads any non-header row
     * that comes after the first of them.
     */
    public ArrayList<Integer> indentedPositions = new ArrayList<Integer>();

    /**
     * Checked rows map to true and unchecked rows are deleted or absent, so get(position) returns
     * false for them.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();

    public StringSelectorAdapter(Context context, List<String> strings, boolean multiSelect, boolean selectFirstByDefault) {
        // getView inflates its own row layout, so this resource is not what getView draws.
        super(context, LayoutRes.basic_text_check_list_item, strings);

        this.multiSelect = multiSelect;
        this.selectFirstByDefault = selectFirstByDefault;
    }

    public StringSelectorAdapter(Context context, List<String> strings, boolean multiSelect, boolean selectFirstByDefault, ArrayList<StringSelectorOptions> options) {
        super(context, LayoutRes.basic_text_check_list_item, strings);

        this.multiSelect = multiSelect;
        this.selectFirstByDefault = selectFirstByDefault;
        this.options = options;
    }

    /**
     * Clears every check, including a default one; with selectFirstByDefault, row 0 is checked
     * again the next time it is drawn.
     */
    public void clearSelection() {
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public IconTextView checkIcon;
        public TextView textView;
    }

    /**
     * True only for header positions, not for the padded rows drawn beneath them.
     */
    public boolean isIndented(int position){
        return indentedPositions != null && indentedPositions.contains(position);
    }

    /**
     * Out-of-range positions are ignored with no redraw; in single mode the previous check is
     * cleared first.
     */
    public void selectPosition(int position) {
        if (position >= 0 && position < this.getCount()) {
            if (!multiSelect) {
                checkedStates.clear();
            }
            checkedStates.put(position, true);
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input does nothing; in single mode the first entry is stored without the range
     * check that multi mode applies to each position.
     */
    public void selectPositions(List<Integer> positions) {
        if (positions != null && positions.size() > 0) {
            if (!multiSelect) {
                checkedStates.clear();
                checkedStates.put(positions.get(0), true);
            } else {
                int count = this.getCount();
                for (Integer pos : positions) {
                    if (pos >= 0 && pos < count) {
                        checkedStates.put(pos, true);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the new state, or null for an out-of-range position. In single mode the clear runs
     * first, so the row is always checked afterwards; in multi mode a checked row 2 is deleted and
     * false is returned.
     */
    public Boolean toggleSelection(int position) {
        if (position >= 0 && position < this.getCount()) {
            if (!multiSelect) {
                checkedStates.clear();
            }
            if (checkedStates.get(position)) {
                checkedStates.delete(position);
            } else {
                checkedStates.put(position, true);
            }
            notifyDataSetChanged();
            return checkedStates.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means a fresh row and holder; recycled rows reuse the holder stored
        // in the view tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.string_selector_list_item, parent, false);

            holder = new ViewHolder();
            holder.checkIcon = convertView.findViewById(ViewIds.string_selector_check);
            holder.textView = convertView.findViewById(ViewIds.string_selector_text_view);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = getItem(position);

        String displayString = item;
        // The shared static label map replaces the displayed text only for strings it contains;
        // the item itself is unchanged.
        HashMap<String, String> displayNames = StringSelectorActivity.optionLabels;
        if (displayNames != null && displayNames.containsKey(item)) {
            displayString = StringSelectorActivity.optionLabels.get(item);
        }

        holder.textView.setText(displayString);

        // activate first line by default if flag set
        if (checkedStates.size() == 0 && position == 0 && selectFirstByDefault) {
            // Drawing changes the selection here, once, the first time row 0 is drawn while
            // nothing is checked, so the check shows on that same pass.
            checkedStates.put(0, true);
        }

        // Headers get the title colour and zero padding, which resets padding left on a recycled
        // row.
        if(indentedPositions.contains(position)){
            // section header
            holder.checkIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(androidx.core.content.ContextCompat.c(getContext(), ColorRes.main_app_table_view_cell_title_text_color));
            holder.textView.setPadding(0,0,0,0);
        } else {
            // contents

            // determine if sub cell
            boolean indented = false;
            // A row is indented when any header position is smaller than its own; with headers [0,
            // 4], row 2 is indented, and a row before the first header is not.
            for (Integer i : indentedPositions) {
                if (i >= position) {
                    continue;
                } else {
                    indented = true;
                    break;
                }
            }

            if (indented) {
                // pad with 15dp if the cell should be indented
                double width = AppUtils.dpToPixels(15.0f, getContext());
                // Rounds the converted width down to whole pixels, because setPadding takes ints.
                int pixels = (int) Math.floor(width); // compensate for float
                holder.textView.setPadding(pixels, 0, 0, 0);
            } else {
                holder.textView.setPadding(0,0,0,0);
            }

            // show the check icon only for checked positions
            if (checkedStates.get(position)) {
                holder.checkIcon.setVisibility(View.VISIBLE);

                // Reseller builds with a stored theme apply it to both the text and the check
                // icon; otherwise only the text colour is set.
                if (getContext().getResources().getBoolean(BoolRes.RESELLER_APP) && ResellerInfoModel.hasAppTheme(getContext())) {
                    holder.textView.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                    holder.checkIcon.setTextColor(ResellerInfoModel.getAppTheme(getContext()));
                } else {
                    holder.textView.setTextColor(androidx.core.content.ContextCompat.c(getContext(), ColorRes.main_app_table_view_button_text_color_on));
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                // Without options every unchecked row uses the enabled colour. With options, the
                // list needs an entry for every position, or get throws IndexOutOfBoundsException.
                if (this.options == null || this.options.get(position).isEnable()) {
                    holder.textView.setTextColor(androidx.core.content.ContextCompat.c(getContext(), ColorRes.main_app_table_view_cell_text_color));
                } else {
                    holder.textView.setTextColor(androidx.core.content.ContextCompat.c(getContext(), ColorRes.main_app_table_view_cell_disabled_text_color));
                }
            }
        }

        return convertView;
    }
}
