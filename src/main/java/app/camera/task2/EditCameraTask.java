/*
 * Fetches the camera types used when editing a camera and applies them to a CameraSettingsEditor,
 * like the add task but with the edit URL and the edit_ cache prefix. onPostExecute does nothing
 * when the task was cancelled or has no editor, and it skips the setup-session calls when the
 * editor has no session.
 */
package app.camera.task2;

import app.camera.config.ActionType;
import app.camera.settings2.CameraSettingsEditor;
import app.net.request.ResultCode;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.UserModel;

public class EditCameraTask extends CameraXmlDataTask {

    public CameraSettingsEditor presenter = null;

    public EditCameraTask(CameraSettingsEditor presenter, UserModel user) {
        super(presenter.context, user);
        this.presenter = presenter;
    }

    @Override
    public void onPostExecute(Object o) {

        CameraListResult result = (CameraListResult) o;

        // Without an editor, or after a cancel, the editor's loadTask and list are left untouched.
        if( !isCancelled() && presenter != null ){

            presenter.loadTask = null;

            ResultCode responseCode = result.getResponseCode();

            // Dispatch on the ResultCode ordinal
            switch( responseCode.ordinal() ){
                // Ordinal 1 installs the downloaded list; for example, zero types leaves loaded
                // false.
                case 1:
                    presenter.cameraTypes = result.cameraTypes;
                    presenter.loaded = presenter.cameraTypes.size() > 0;
                    presenter.notifyFinished();
                    break;
                // Ordinals 3 and 20 empty the editor's current list before a refresh is requested.
                case 3:
                case 20:
                    presenter.cameraTypes.clear();
                    if( presenter.setupSession != null ) {
                        presenter.setupSession.notifyRefresh();
                    }
                    break;
                default:
                    presenter.notifyStepResult( responseCode );
            }

            if( presenter.setupSession != null ) {
                presenter.setupSession.requestCameraForm(ActionType.EDIT);
            }
        }
    }

    @Override
    public String getUrlTemplate() {
        return resources.getString( StringRes.api_url_cameras_edit_camera_xml );
    }

    @Override
    public String getTaskName() {
        return "GetEditCameraXMLDataTask";
    }

    @Override
    public String getCachePrefix() {
        // Gives edit files names like edit_abc and version keys like abc_edit_version, separate
        // from the add task's cache.
        return "edit_";
    }
}
