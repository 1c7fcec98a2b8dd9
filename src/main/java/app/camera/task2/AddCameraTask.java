/*
 * Fetches the camera types offered when adding a camera and applies them to a CameraFieldForm. The
 * base task downloads in the background. Unless the task was cancelled, onPostExecute clears the
 * form's loadTask, then stores, clears or reports the result, and always ends by asking the setup
 * session for the add form.
 */
package app.camera.task2;

import app.camera.config.ActionType;
import app.camera.settings2.CameraFieldForm;
import app.net.request.ResultCode;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.UserModel;

public class AddCameraTask extends CameraXmlDataTask {

    public CameraFieldForm presenter = null;

    public AddCameraTask(CameraFieldForm presenter, UserModel user) {
        super(presenter.context, user);
        this.presenter = presenter;
    }

    @Override
    public void onPostExecute(Object o) {

        CameraListResult result = (CameraListResult) o;

        if( !isCancelled() ){

            presenter.loadTask = null;

            ResultCode responseCode = result.getResponseCode();

            // Dispatch on the ResultCode ordinal
            switch( responseCode.ordinal() ){
                // Ordinal 1 installs the downloaded list, and loaded stays false when that list is
                // empty.
                case 1:
                    presenter.cameraTypes = result.cameraTypes;
                    presenter.loaded = presenter.cameraTypes.size() > 0;
                    presenter.notifyFinished();
                    break;
                // Ordinals 3 and 20 empty the form's current list and ask the session to refresh.
                case 3:
                case 20:
                    presenter.cameraTypes.clear();
                    presenter.setupSession.notifyRefresh();
                    break;
                default:
                    presenter.notifyStepResult( responseCode );
            }
            presenter.setupSession.requestCameraForm(ActionType.ADD);
        }
    }

    @Override
    public String getUrlTemplate() {
        return resources.getString( StringRes.api_url_cameras_add_camera_xml );
    }

    @Override
    public String getTaskName() {
        return "GetAddCameraXMLDataTask";
    }

    @Override
    public String getCachePrefix() {
        // Keeps this form's cached files and stored versions apart from the edit task's; for
        // example, a value abc is cached as add_abc rather than edit_abc.
        return "add_";
    }
}
