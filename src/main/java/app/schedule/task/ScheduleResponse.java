/*
 * ApiResponse subtype with two constructors that set nothing; the String passed to the second is
 * not stored.
 */
package app.schedule.task;

import app.net.request.ApiResponse;

public class ScheduleResponse extends ApiResponse {
  public ScheduleResponse() {

  }
  public ScheduleResponse(String scheduleName) {

  }
}
