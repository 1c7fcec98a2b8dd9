/*
 * Shows a list of strings as rows with a checkbox, where at most one row is checked at a time; the
 * choice is held in selectedIndex. getView inflates or reuses a row, stores the row's position in
 * the checkbox tag and checks the box only at the selected position. A checkbox click rewrites
 * selectedIndex from that tag, redraws the list and then calls the selection handler.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.settings.EditNotificationEmailsFragment;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import java.util.List;

public class ChecklistAdapter extends ArrayAdapter<String> {

    public boolean showArrow = false;
    /**
     * -1 means nothing is selected, and getSelectedItem returns null in that case.
     */
    public int selectedIndex = -1;
    /**
     * SelectionListener declares no methods; the click code casts the handler to
     * EditNotificationEmailsFragment to call reportSelection, so any non-null handler must be that
     * fragment.
     */
    public SelectionListener selectionHandler = null;

    public ChecklistAdapter(Context context, List<String> objects, boolean showArrow, SelectionListener selectionHandler) {
        super(context, LayoutRes.basic_text_check_list_item, objects);
        this.showArrow = showArrow;
        this.selectionHandler = selectionHandler;
    }

    public String getSelectedItem() {
        return (selectedIndex >= 0) ? getItem(selectedIndex) : null;
    }

    public static class ChecklistViewHolder {
        public CheckBox checkBox;
        public TextView textView;
        public View nextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ChecklistViewHolder holder = null;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutRes.basic_text_check_list_item, parent, false);

            holder = new ChecklistViewHolder();

            holder.nextView = rowView.findViewById(ViewIds.basic_next);
            // This runs only when a row is first inflated, so changing showArrow later affects
            // only rows created after the change.
            if (!this.showArrow) {
                holder.nextView.setVisibility(View.GONE);
            }
            holder.textView = (TextView) rowView.findViewById(ViewIds.basic_text_field);
            holder.checkBox = (CheckBox) rowView.findViewById(ViewIds.basic_checkbox);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox c = (CheckBox) view;

                    if(c.isChecked()) {
                        // The tag is rewritten on every bind, so a recycled row reports the
                        // position it currently shows, not the one it was inflated for.
                        selectedIndex = (Integer)c.getTag();
                    }
                    else {
                        selectedIndex = -1;
                    }
                    // The redraw is what unchecks the previous row: with row 0 checked, tapping
                    // row 3 sets selectedIndex to 3, and rebinding clears row 0's box because only
                    // position 3 matches. Unchecking a box sets -1, so no row stays checked.
                    notifyDataSetChanged();

                    if (selectionHandler != null) {
                        ((EditNotificationEmailsFragment) selectionHandler).reportSelection();
                    }
                }
            });


            rowView.setTag(holder);

        } else {
            holder = (ChecklistViewHolder) rowView.getTag();
        }

        holder.textView.setText(this.getItem(position));
        holder.checkBox.setChecked((position == selectedIndex) ? true : false);
        holder.checkBox.setTag(Integer.valueOf(position));

        return rowView;
    }

    public interface SelectionListener {
    }
}
