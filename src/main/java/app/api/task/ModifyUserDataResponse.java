/*
 * Holds which user setting a request changed and the value sent, so the result can be matched to
 * its edit; the empty constructor leaves both null.
 */
package app.api.task;

import app.net.request.ApiResponse;

public class ModifyUserDataResponse extends ApiResponse {
    public String data = null;
    public ModifyUserDataTask.UserModificationType modificationType = null;

    public ModifyUserDataResponse(ModifyUserDataTask.UserModificationType _modificationType, String _data) {
        this.modificationType = _modificationType;
        this.data = _data;
    }

    public ModifyUserDataResponse() {
    }
}
