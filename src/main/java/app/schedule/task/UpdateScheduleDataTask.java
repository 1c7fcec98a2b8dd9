/*
 * Pairs one schedule entry with a schedule name; it does no work and only stores the two
 * constructor values.
 */
package app.schedule.task;

import app.data.schedule.ScheduleEntry;
import app.net.request.ApiResponse;

public class UpdateScheduleDataTask extends ApiResponse
{

    public ScheduleEntry scheduleItem;
    public String scheduleName;

    public UpdateScheduleDataTask(
            ScheduleEntry scheduleItem, String scheduleName)
    {
        this.scheduleItem = scheduleItem;
        this.scheduleName = scheduleName;
    }

}
