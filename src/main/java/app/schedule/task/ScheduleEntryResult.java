/*
 * Pairs an entry name with its Schedule as an ApiResponse, with both fields set once in the
 * constructor.
 */
package app.schedule.task;

import app.data.schedule.Schedule;
import app.net.request.ApiResponse;

public class ScheduleEntryResult extends ApiResponse {

    public String entryName;
    public Schedule schedule;

    public ScheduleEntryResult(String entryName, Schedule schedule) {
        this.schedule = schedule;
        this.entryName = entryName;
    }
}
