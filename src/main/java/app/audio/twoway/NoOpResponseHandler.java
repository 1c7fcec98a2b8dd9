/*
 * Callback that ignores every command result; the manager passed to its constructor is not kept.
 */
package app.audio.twoway;

public class NoOpResponseHandler implements TwoWayAudioController.CommandCallback {

    @Override
    public void onResult(boolean success, TwoWayAudioController.CommandType type, org.json.JSONObject response) {

    }

    public NoOpResponseHandler(TwoWayAudioManager manager) {
    }
}
