/*
 * Mirrors the generated ids of five string arrays as fields named like their resources; each holds
 * an id, so the entries come from Resources.getStringArray.
 */
package app.view.ids;

import app.R;

/** String array resource ids. */
public final class ArrayRes {

    public final static int schedule_day_of_week = R.array.schedule_day_of_week;
    public final static int schedule_entry_hours = R.array.schedule_entry_hours;
    public final static int schedule_entry_hours_24 = R.array.schedule_entry_hours_24;
    public final static int schedule_entry_minutes = R.array.schedule_entry_minutes;
    public final static int user_registration_timezones_values = R.array.user_registration_timezones_values;
}
