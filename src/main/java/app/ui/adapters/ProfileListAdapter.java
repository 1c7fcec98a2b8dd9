/*
 * Lists schedule profiles, one row per profile, with its name, a checkbox and a days and time line
 * for each of its entries. `selected` tracks the profile enabled through the checkboxes. The
 * constructor takes the first enabled profile. Checking a box disables the previously selected
 * profile and enables the tapped one, while unchecking disables it and clears the selection. After
 * each change the list redraws and the listener is told. getSelected drops a selection whose
 * profile is no longer in the list.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleList;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.motion.detection.schedule.entry.SchedulesFragment;

public class ProfileListAdapter extends ArrayAdapter<Schedule> {
    public Context context = null;
    public ScheduleList profiles = new ScheduleList();
    public Schedule selected = null;
    /**
     * The click handler casts this to SchedulesFragment, so any non-null listener passed in must
     * be one or the cast throws.
     */
    public ProfileListener listener = null;

    public interface ProfileListener {
    }

    public class ViewHolder {
        public TextView name = null;
        public CheckBox check = null;
        public LinearLayout schedules = null;
    }

    public ProfileListAdapter(Context context, int textViewResourceId, ScheduleList profiles, ProfileListener listener) {
        super(context, textViewResourceId, profiles);

        this.context = context;
        this.profiles = profiles;
        this.listener = listener;

        // 选中的profile
        for (Schedule schedule : profiles) {
            if (schedule.enabled) {
                selected = schedule;
                break;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Schedule profile = profiles.get(position);

        // The inflater is fetched on every call because the entry rows below need it, not only a
        // new row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (rowView == null) {
            rowView = inflater.inflate(LayoutRes.profile_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(ViewIds.profileName);
            holder.check = (CheckBox) rowView.findViewById(ViewIds.profileSelect);
            holder.schedules = (LinearLayout) rowView.findViewById(ViewIds.profileScheduleLayout);
            // The click handler is attached once per new row. It reads its profile from the
            // checkbox tag, which every bind resets, so a recycled row acts on its current
            // profile.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox select = (CheckBox) view;
                    Schedule profile = (Schedule) select.getTag();
                    if (select.isChecked()) {
                        // The earlier choice is disabled first, so a check moves the selection
                        // rather than adding a second one.
                        if (null != selected) {
                            selected.enabled = false;
                        }
                        profile.enabled = true;
                        selected = profile;
                    } else {
                        profile.enabled = false;
                        selected = null;
                    }
                    // Redrawing updates the previously selected row, whose checkbox is bound from
                    // profile.enabled.
                    notifyDataSetChanged();

                    if (listener != null) {
                        ((SchedulesFragment) listener).reportSelection();
                    }
                }
            });
            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.name.setText(profile.name);
        holder.check.setTag(profile);
        holder.check.setChecked(profile.enabled);

        // Recycled rows still hold the previous profile's entry views, so they are cleared before
        // refilling.
        holder.schedules.removeAllViews();
        if (profile.entries.size() > 0) {
            for (ScheduleEntry schedule : profile.entries) {
                // Each entry adds two rows, days then time. A profile with two entries gets four
                // TextViews.
                TextView daysText = (TextView) inflater.inflate(LayoutRes.view_table_row_text, parent, false);
                daysText.setText(schedule.describeDays(context));
                holder.schedules.addView(daysText);
                TextView timeText = (TextView) inflater.inflate(LayoutRes.view_table_row_text, parent, false);
                timeText.setText(schedule.describeTime(context));
                holder.schedules.addView(timeText);
            }
        } else {
            // A profile without entries gets a single placeholder row, padded 16 on the left.
            TextView noText = new TextView(context);
            noText.setPadding(16, 0, 0, 0);
            noText.setText(context.getResources().getString(StringRes.schedule_no_schedule_entries));
            holder.schedules.addView(noText);
        }

        return rowView;
    }

    /**
     * Returns null for any position outside 0 to size - 1, e.g. -1 or size.
     */
    public Schedule profileAt(int position) {
        if (position < 0 || position >= profiles.size()) {
            return null;
        }

        return profiles.get(position);
    }

    /**
     * Clears a selection whose profile was removed from the list since it was chosen.
     */
    public Schedule getSelected() {
        if (selected != null && !profiles.contains(selected)) {
            selected = null;
        }

        return selected;
    }
}
