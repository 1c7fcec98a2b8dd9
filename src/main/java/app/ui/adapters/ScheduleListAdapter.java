/*
 * Lists schedule entries as rows of days, time and a checkbox. The entry marked modified is
 * tracked as `selected`. Checking one entry unmarks the previous choice and marks the tapped one,
 * while unchecking unmarks it and clears the selection. Each change redraws the list and notifies
 * the listener. getSelected drops a selection that is no longer in the list.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleEntryList;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;
import app.motion.detection.schedule.entry.ScheduleProfileFragment;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleEntry> {
    public Context context = null;
    public ScheduleEntryList schedules = new ScheduleEntryList();
    public ScheduleEntry selected = null;
    /**
     * The click handler casts this to ScheduleProfileFragment, so any non-null listener passed in
     * must be one.
     */
    public ScheduleListener listener = null;

    public interface ScheduleListener {
    }

    public class ViewHolder {
        public TextView days = null;
        public TextView time = null;
        public CheckBox select = null;
    }

    public ScheduleListAdapter(Context context, int textViewResourceId, ScheduleEntryList schedules, ScheduleListener listener) {
        super(context, textViewResourceId, schedules);

        this.context = context;
        this.schedules = schedules;
        this.listener = listener;
        // 找表中被选中的 entry
        for (ScheduleEntry entry : schedules) {
            if (entry.modified) {
                selected = entry;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ScheduleEntry entry = schedules.get(position);

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutRes.schedule_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.days = (TextView) rowView.findViewById(ViewIds.scheduleDays);
            holder.time = (TextView) rowView.findViewById(ViewIds.scheduleTime);
            holder.select = (CheckBox) rowView.findViewById(ViewIds.scheduleSelect);
            // Added only for newly inflated rows. The entry comes from the checkbox tag, which
            // every bind resets to the row's current entry.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox select = (CheckBox) view;
                    ScheduleEntry entry = (ScheduleEntry) select.getTag();
                    if (select.isChecked()) {
                        if (selected != null) {
                            selected.modified = false;
                        }
                        entry.modified = true;
                        selected = entry;
                    } else {
                        entry.modified = false;
                        selected = null;
                    }
                    // Redrawing unchecks the previously selected row, whose checkbox is bound from
                    // entry.modified.
                    notifyDataSetChanged();

                    if (listener != null) {
                        ((ScheduleProfileFragment) listener).reportSelection();
                    }
                }
            });
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.days.setText(entry.describeDays(context));
        holder.time.setText(entry.describeTime(context));
        holder.select.setTag(entry);
        holder.select.setChecked(entry.modified);

        return rowView;
    }

    /**
     * Returns null if the selected entry has since been removed from the list.
     */
    public ScheduleEntry getSelected() {
        if (selected != null) {
            if (schedules != null && !schedules.contains(selected)) {
                selected = null;
            }
        }

        return selected;
    }

}
