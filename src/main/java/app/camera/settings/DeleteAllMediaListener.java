/*
 * Handles the result of the typed confirmation for deleting all of a camera's media. When the user
 * confirms and the response equals the expected confirmation string, it shows a processing
 * message. It then cancels any task still held in the repository's save slot and starts a
 * DeleteCameraDataTask for the owner's camera on the thread pool executor. A confirmed response
 * that fails these checks shows an error dialog, and a cancelled dialog does nothing.
 */
package app.camera.settings;

import android.os.AsyncTask;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.camera.task.DeleteCameraDataTask;
import app.dialog.TextFieldDialog;
import app.dialog.OkDialog;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.view.ids.StringRes;

/**
 * Deletes all media of the camera once the user typed the expected confirmation text.
 */
public class DeleteAllMediaListener implements TextFieldDialog.ResultCallback {
  public final CameraSettingsFragment owner;

  public DeleteAllMediaListener(CameraSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(boolean okay, String text, String response) {
    if (okay) {
      if (owner.cameraStore != null
          && response.equals(owner.cameraStore.context.getResources().getString(StringRes.camera_delete_text_input_match))
          && owner.camera != null) {
        owner.showWarningMessage(owner.getResources().getString(StringRes.label_add_camera_processing), null, true);
        CameraTasks cameraModel = owner.cameraStore;
        CameraItem camera = owner.camera;
        AppUtils.log(cameraModel.context, "CameraModel", "Delete All Media");
        // cancel a delete still running before starting a new one
        AsyncTask previousTask = cameraModel.saveTask;
        if (previousTask != null) {
          previousTask.cancel(true);
          cameraModel.saveTask = null;
        }
        (cameraModel.saveTask = new DeleteCameraDataTask(cameraModel, camera)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        return;
      }
      OkDialog.show((BaseActivity)owner.getActivity(), owner.getString(StringRes.label_camera_delete_all_media_input_error_title), owner.getString(StringRes.label_camera_delete_all_media_input_error_message), null);
    }
  }
}
