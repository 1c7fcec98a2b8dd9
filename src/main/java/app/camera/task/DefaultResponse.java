/*
 * Adds no fields; AutoStartTask returns it, needing only the base response.
 */
package app.camera.task;

import app.net.request.ApiResponse;

public final class DefaultResponse extends ApiResponse {

}
