/*
 * Carries a schedule entry change and a schedule name alongside the result state inherited from
 * ApiResponse.
 */
package app.schedule.task;

import app.data.schedule.ScheduleEntry;
import app.net.request.ApiResponse;

public class ScheduleChangeResponse extends ApiResponse {
    public ScheduleEntry change;
    public String scheduleName;

    public ScheduleChangeResponse(ScheduleEntry change, String scheduleName) {
        this.scheduleName = scheduleName;
        this.change = change;
    }
}
