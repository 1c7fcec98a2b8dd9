/*
 * API response holding a schedule list that starts empty rather than null.
 */
package app.schedule.task;

import app.data.schedule.ScheduleList;
import app.net.request.ApiResponse;

public class EntryTaskResult extends ApiResponse {

    public ScheduleList entry = new ScheduleList();
}
