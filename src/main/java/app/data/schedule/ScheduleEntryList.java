/*
 * An ArrayList of schedule entries under its own type name.
 */
package app.data.schedule;

import java.util.ArrayList;

public class ScheduleEntryList extends ArrayList<ScheduleEntry> {
    public ScheduleEntryList() {
        super();
    }
}
