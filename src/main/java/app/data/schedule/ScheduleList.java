/*
 * An ArrayList of schedules under its own type name.
 */
package app.data.schedule;

import java.util.ArrayList;

public class ScheduleList extends ArrayList<Schedule> {
    public ScheduleList() {
        super();
    }
}
