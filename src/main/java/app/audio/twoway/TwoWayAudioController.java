/*
 * Runs one two-way audio server command at a time for a camera. execute cancels any running
 * TwoWayAudioTask and builds a new one with the camera, request JSON, command type and a listener.
 * It then logs the command and its URL and starts the task on the AsyncTask thread pool. The
 * listener clears currentTask before handing the result to the caller's CommandCallback. The two
 * message getters read strings through CameraSessionController's shared context.
 */
package app.audio.twoway;

import android.content.Context;
import android.os.AsyncTask;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.view.ids.StringRes;
import app.util.AppUtils;

public class TwoWayAudioController{

    /**
     * Task from the last execute call; null when idle or after its listener has run.
     */
    public TwoWayAudioTask currentTask;


    public enum CommandType {
        TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer,
        TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer,
        TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus,
        TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer,
    }

    public interface CommandCallback {
        void onResult(boolean success, CommandType commandType, org.json.JSONObject result);
    }

    public TwoWayAudioController() {
        currentTask = null;
    }

    public String getServerErrorMessage()
    {
        Context context = CameraSessionController.instance.context;
        return context.getString(StringRes.two_way_audio_error_server_issue);
    }
    public String getErrorTitle()
    {
        Context context = CameraSessionController.instance.context;
        return context.getString(StringRes.two_way_audio_error_title);
    }

    public void execute(Context context, CameraItem camera, org.json.JSONObject requestData,CommandType commandType, CommandCallback callback) {
        // A new call interrupts the previous request, so at most one command is in flight.
        if (null != this.currentTask) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        TwoWayAudioTask task = new TwoWayAudioTask(0);
        this.currentTask = task;

        TwoWayAudioTask.TaskListener listner = new TwoWayAudioTask.TaskListener() {


            @Override
            public void onTaskComplete(boolean success, CommandType commandType, org.json.JSONObject result) {
                // Cleared before forwarding, so a callback that calls execute again keeps its new
                // task in currentTask instead of having it wiped.
                currentTask = null;
                callback.onResult(success, commandType, result);
            }
        };

        // camera must be set before buildUrl, which reads its camera hash. Here the URL is built
        // only for the log; getUrl rebuilds it when the request runs.
        task.camera = camera;
        task.requestData = requestData;
        task.commandType = commandType;
        task.callback = listner;

        String requestUrl=task.buildUrl(commandType,requestData);

        AppUtils.log("DEBUG_LOG", "------------------TwoWayAudioCommand START------------------");
        AppUtils.log("DEBUG_LOG", "COMMAND : " + task.getCommandName(task.commandType));
        AppUtils.log("DEBUG_LOG", "REQUEST : " + requestUrl);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
}
