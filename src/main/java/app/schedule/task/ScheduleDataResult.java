/*
 * Holds a new schedule's name and the server-returned hash, plus the inherited response code.
 */
package app.schedule.task;

import app.net.request.ApiResponse;

public class ScheduleDataResult extends ApiResponse
{

    public String scheduleName;
    public String scheduleHash;

    public ScheduleDataResult(
            String scheduleName)
    {
        this.scheduleName = scheduleName;
    }

}
