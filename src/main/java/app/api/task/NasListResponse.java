/*
 * Response for the NAS list request; its list stays null until readNasList fills it.
 */
package app.api.task;

import app.camera.settings2.NasConfigList;
import app.net.request.ApiResponse;

public class NasListResponse extends ApiResponse {
    public NasConfigList nasList = null;
}
