/*
 * Handles the server's reply to the start request. It saves the reply on the manager and derives
 * the publish URL, stream name, sample rate and bit rate from its data object. It then asks the
 * manager to start publishing, trying three flag combinations in turn. A started publisher moves
 * the manager to PHONE_CONNECTION_WAITING, where the RTMP connect callback takes over; every other
 * outcome ends in fail with the controller's error texts.
 */
package app.audio.twoway;

public class StartResponseHandler implements TwoWayAudioController.CommandCallback {
    public final TwoWayAudioManager manager;

    @Override
    public void onResult(boolean success, TwoWayAudioController.CommandType type, org.json.JSONObject response) {
        if (success) {
            try {
                // Saved first so the later camera connect command and status polling can read it,
                // even if this reply turns out unusable.
                manager.lastResponse = response;
                // The result is unused; the call only throws when data is missing, which sends
                // control to the catch below and so to fail.
                response.getJSONObject("data");
//                Note that neither of these log errors when failing
                String serverUrl = manager.buildAudioUrl(response, true);
                String streamName = manager.buildStreamName(response);
                // A missing or non-integer field becomes 0, which the check below treats as
                // unusable.
                int sampleRate;
                try {
                    sampleRate = response.getJSONObject("data").getInt("sample_rate");
                } catch (Exception e) {
                    sampleRate = 0;
                }
                int bitrate;
                try {
                    bitrate = response.getJSONObject("data").getInt("bit_rate");
                } catch (Exception e) {
                    bitrate = 0;
                }

                if (serverUrl.length() > 0 && streamName.length() > 0 && sampleRate > 0 && bitrate > 0) {
                    // Tries the flag pairs (true, true), then (false, true), then (false, false),
                    // stopping at the first that prepares the publisher.
                    boolean started = manager.tryStart(serverUrl, streamName, sampleRate, bitrate, true, true);
                    
                    if (!started) {
                        started = manager.tryStart(serverUrl, streamName, sampleRate, bitrate, false, true);
                        
                        if (!started) {
                            started = manager.tryStart(serverUrl, streamName, sampleRate, bitrate, false, false);
                        }
                    }

                    if (started) {
                        manager.setState(TwoWayAudioManager.TwoWayAudioState.TwoWayAudioManagerState_PHONE_CONNECTION_WAITING);
                    } else {
                        String errorTitle = manager.serverController.getErrorTitle();
                        String errorMessage = manager.serverController.getServerErrorMessage();
                        manager.fail(errorTitle, errorMessage);
                    }
                } else {
                    String errorTitle = manager.serverController.getErrorTitle();
                    String errorMessage = manager.serverController.getServerErrorMessage();
                    manager.fail(errorTitle, errorMessage);
                }

            } catch (Exception ignore) {
                String errorTitle = manager.serverController.getErrorTitle();
                String errorMessage = manager.serverController.getServerErrorMessage();
                manager.fail(errorTitle, errorMessage);

            }
        } else {
            String errorTitle = manager.serverController.getErrorTitle();
            String errorMessage = manager.serverController.getServerErrorMessage();
            manager.fail(errorTitle, errorMessage);
        }
    }

    public StartResponseHandler(TwoWayAudioManager manager) {
        this.manager = manager;
    }
}
