/*
 * Gives DeleteScheduleDataTask its own ApiResponse type, so onPostExecute can cast the background
 * result back to it.
 */
package app.schedule.task;

import app.net.request.ApiResponse;

public class DeleteScheduleResponse extends ApiResponse {
}
