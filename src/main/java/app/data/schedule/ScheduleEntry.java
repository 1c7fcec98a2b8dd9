/*
 * Holds one weekly time slot of a schedule, a set of weekdays plus start and end times or an
 * all-day flag, and turns it into display text and into a JSON string. Day flags run from Sunday
 * at index 0 to Saturday at 6, the order toJson writes and the order describeDays expects of the
 * day-name array. Display text and JSON field names all come from string resources, so each of
 * those calls needs a Context.
 */
package app.data.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import app.view.ids.ArrayRes;
import app.view.ids.StringRes;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleEntry {
    public boolean allDay = false;
    public boolean modified;
    /**
     * Seven flags, Sunday first; getDaysOfWeek and toJson both assume exactly seven.
     */
    public boolean[] daysOfWeek = new boolean[] {false,false,false,false,false,false,false};
    public Integer startHour = 0;
    public Integer startMinute = 0;
    public Integer endHour = 0;
    public Integer endMinute = 0;

    public ScheduleEntry() {
    }

    /**
     * Joins the names of the set days with a comma and a space, taking each name from the resource
     * array at the same index; e.g. only indexes 1 and 3 set gives array entries 1 and 3 joined by
     * the separator, and no day set gives the no-day string.
     */
    public String describeDays(Context context) {
        String result = "";

        String[] daysArr = context.getResources().getStringArray(ArrayRes.schedule_day_of_week);

        for(int i=0; i<daysOfWeek.length; i++) {
            if(daysOfWeek[i]) {
                if(!result.equals("")) result += ", ";
                result += daysArr[i];
            }
        }

        if(result.equals(""))
            result = context.getResources().getString(StringRes.schedule_no_day_set);

        return result;
    }

    /**
     * Returns a fresh seven-slot array, so callers can change it without touching this entry.
     */
    public boolean[] getDaysOfWeek() {
        boolean[] copy = new boolean[7];
        for(int i=0; i<daysOfWeek.length; i++) {
            copy[i] = daysOfWeek[i];
        }
        return copy;
    }

    /**
     * Hours outside 0 to 23 are ignored and the old value stays; a null argument throws
     * NullPointerException on unboxing.
     */
    public void setEndHour(Integer endHour) {
        if(endHour >= 0 && endHour <= 23) this.endHour = endHour;
    }

    /**
     * Same 0 to 23 guard as setEndHour.
     */
    public void setStartHour(Integer startHour) {
        if(startHour >= 0 && startHour <= 23) this.startHour = startHour;
    }

    /**
     * Gives the all-day string, or start and end formatted with the TIME_FORMAT resource pattern
     * and joined by the divider string, plus the next-day string when the slot crosses midnight.
     */
    public String describeTime(Context context) {
        String result = "";

        if(allDay)
            return context.getResources().getString(StringRes.schedule_all_day);

        // an end time at or before the start time runs into the next day
        boolean nextDay = false;
        // Example: 22:00 to 06:00 has a start hour above the end hour, and 08:30 to 08:30 has
        // equal hours with the start minute not below the end minute, so both are marked next day.
        if( (startHour > endHour) ||
            (startHour.equals(endHour) && startMinute >= endMinute)) {
            nextDay = true;
        }

        try {
            // The fields become HH:mm text and are parsed back to Dates only so the resource
            // pattern can format them; both formatters use the default zone, so the shown times
            // equal the fields.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
            Date dateStart = formatter.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", startHour, startMinute));
            Date dateEnd = formatter.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", endHour, endMinute));

            SimpleDateFormat formatterPretty = new SimpleDateFormat(context.getResources().getString(StringRes.TIME_FORMAT), Locale.getDefault());
            result = formatterPretty.format(dateStart) + " " +
                     context.getResources().getString(StringRes.schedule_time_divider) + " " +
                     formatterPretty.format(dateEnd) +
                     (nextDay ? " " + context.getResources().getString(StringRes.schedule_next_day) : "");
        } catch (Exception e) {
            // Fallback when parsing or the resource pattern fails: zero-padded 24-hour text built
            // straight from the fields, keeping the next-day suffix.
            result = String.format(Locale.getDefault(), "%1$02d", startHour) + ":" + String.format(Locale.getDefault(), "%1$02d", startMinute) + " "
                    + context.getResources().getString(StringRes.schedule_time_divider) + " "
                    + String.format(Locale.getDefault(), "%1$02d", endHour) + ":" + String.format(Locale.getDefault(), "%1$02d", endMinute)
                    + (nextDay ? " " + context.getResources().getString(StringRes.schedule_next_day) : "");
        }

        return result;
    }

    public String hash = null;

    /**
     * Builds the JSON with keys from string resources and returns it as text, or null after
     * logging if a resource is missing or a put fails.
     */
    public String toJson(Context context, String scheduleId) {
        Resources r = context.getResources();
        JSONObject json = new JSONObject();
        try {
            // The schedule id goes under the schedule hash key only when non-null and non-empty.
            if(scheduleId != null && scheduleId.length() > 0)
                json.put(r.getString(StringRes.json_field_schedule_hash), scheduleId);
            json.put(r.getString(StringRes.json_field_schedule_entry_all_day), allDay);
            json.put(r.getString(StringRes.json_field_schedule_entry_sun), daysOfWeek[0]);
            json.put(r.getString(StringRes.json_field_schedule_entry_mon), daysOfWeek[1]);
            json.put(r.getString(StringRes.json_field_schedule_entry_tue), daysOfWeek[2]);
            json.put(r.getString(StringRes.json_field_schedule_entry_wed), daysOfWeek[3]);
            json.put(r.getString(StringRes.json_field_schedule_entry_thu), daysOfWeek[4]);
            json.put(r.getString(StringRes.json_field_schedule_entry_fri), daysOfWeek[5]);
            json.put(r.getString(StringRes.json_field_schedule_entry_sat), daysOfWeek[6]);
            // All-day entries carry no hour or minute fields.
            if(!allDay) {
                json.put(r.getString(StringRes.json_field_schedule_entry_start_hour), startHour);
                json.put(r.getString(StringRes.json_field_schedule_entry_start_minute), startMinute);
                json.put(r.getString(StringRes.json_field_schedule_entry_end_hour), endHour);
                json.put(r.getString(StringRes.json_field_schedule_entry_end_minute), endMinute);
            }
        } catch(Resources.NotFoundException nfe) {
            Log.i("ScheduleEntry", nfe.toString());
            return null;
        } catch(JSONException je) {
            Log.i("ScheduleEntry", je.toString());
            return null;
        }

        Log.i("ScheduleEntry", json.toString());
        return json.toString();
    }
}
