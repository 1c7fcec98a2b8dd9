/*
 * Handles the server's reply to the command that tells the camera to connect to the phone's audio
 * stream. An http_status of 200 starts the manager's status polling. Any other status, or a failed
 * call, ends the session through the manager's fail with the controller's error texts.
 */
package app.audio.twoway;

public class ConnectionResponseHandler implements TwoWayAudioController.CommandCallback {
    public final TwoWayAudioManager manager;

    @Override
    public void onResult(boolean success, TwoWayAudioController.CommandType type, org.json.JSONObject response) {
        // An exception is dropped without calling fail.
        if (success) {
            try {
                int statusCode = response.getInt("http_status");

                if (statusCode == 200) {
                    // Passes the camera and start reply saved on the manager, not this callback's
                    // response, as the polling command.
                    manager.scheduleStart(manager.currentCamera, manager.lastResponse);
                } else {
                    String errorTitle = manager.serverController.getErrorTitle();
                    String errorMessage = manager.serverController.getServerErrorMessage();
                    manager.fail(errorTitle, errorMessage);
                }
            } catch (Exception ignore) {

            }
        } else {
            manager.fail(manager.serverController.getErrorTitle(), manager.serverController.getServerErrorMessage());
        }
    }

    public ConnectionResponseHandler(TwoWayAudioManager manager) {
        this.manager = manager;
    }
}
