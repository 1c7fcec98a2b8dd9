/*
 * Runs one two-way audio session from the phone to a camera as a state machine on a shared
 * singleton. tryStart prepares an RTMP audio publisher that reports back to this class, and a
 * successful connect sends the camera a connect command. A 200 reply to that command makes
 * scheduleStart poll the server until the stream is live, unmuted and PHONE_STREAM_BUSY. Failure
 * paths go through fail, which tears down the publisher with stop, sets FAILURE and tells
 * listeners.
 */
package app.audio.twoway;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.util.AppUtils;
import app.util.WeakArrayList;
import app.view.ids.StringRes;

public class TwoWayAudioManager implements net.ossrs.rtmp.ConnectCheckerRtmp {
    public static volatile TwoWayAudioManager instance = new TwoWayAudioManager();

    /**
     * Listeners for errors, mute changes and state changes, visited through forEachLive.
     */
    public WeakArrayList listeners = new WeakArrayList();
    /**
     * Written only in setState, so listeners hear of each change.
     */
    public TwoWayAudioState state = TwoWayAudioState.TwoWayAudioManagerState_NONE;
    /**
     * Created lazily by tryStart and set back to null by stop; setMuted dereferences it without a
     * check.
     */
    public com.pedro.rtplibrary.rtmp.RtmpOnlyAudio streamer = null;
    /**
     * Read by onConnectionSuccessRtmp to address the camera; it is assigned from outside this
     * class.
     */
    public CameraItem currentCamera;
    /**
     * The last start reply, saved by StartResponseHandler and reused to build the camera connect
     * command and the polling command.
     */
    public org.json.JSONObject lastResponse;

    public TwoWayAudioController serverController = new TwoWayAudioController();

    
    /**
     * Maps the command's enum ordinal to a request body. Ordinal 1 builds action start with the
     * server-form audio URL (direct false) and the camera hash, ordinal 3 builds action stop with
     * the hash, and any other ordinal returns null. An exception after the object exists returns
     * it partly filled rather than null.
     */
    public org.json.JSONObject buildStartCommand(TwoWayAudioController.CommandType command, CameraItem camera, org.json.JSONObject response) {
        org.json.JSONObject request = null;

        try {
            switch (command.ordinal()) {
                case 1: {
                    request = new org.json.JSONObject();
                    String audioUrl = buildAudioUrl(response, false);
                    String cameraHash = camera.data.getCameraHash();

                    request.put("action", "start");
                    request.put("audio_url", audioUrl);
                    request.put("camera_hash", cameraHash);
                    break;
                }
                case 3: {
                    request = new org.json.JSONObject();
                    String cameraHash = camera.data.getCameraHash();

                    request.put("action", "stop");
                    request.put("camera_hash", cameraHash);
                    break;
                }
                default: break;
            }
        } catch (Exception ignore) {

        }

        return request;
    }

    /**
     * Formats the stream-name string resource with data.id_hash and data.uuid from the reply; a
     * missing field or context makes it return null.
     */
    public String buildStreamName(org.json.JSONObject response) {
        String streamName = null;

        try {
            org.json.JSONObject data = response.getJSONObject("data");
            String idHash = data.getString("id_hash");
            String streamUuid = data.getString("uuid");
            Context context = CameraSessionController.instance.context;
            streamName = String.format(context.getString(StringRes.WOWZA_AUDIO_STREAM_NAME), idHash, streamUuid);
        } catch (Exception ignore) {

        }

        return streamName;
    }

    /**
     * With direct true, formats the direct URL resource with data.audio_url alone, which becomes
     * the publish target. With false, formats the server URL resource with audio_url, id_hash and
     * uuid for the camera command. All three fields are read either way, so a missing id_hash or
     * uuid returns null even for the direct form.
     */
    public String buildAudioUrl(org.json.JSONObject response, boolean direct) {
        String url = null;

        try {
            Context context;
            org.json.JSONObject data = response.getJSONObject("data");
            String audioUrl = data.getString("audio_url");
            String idHash = data.getString("id_hash");
            String uuid = data.getString("uuid");

            if (direct) {
                context = CameraSessionController.instance.context;
                url = String.format(context.getString(StringRes.WOWZA_AUDIO_URL), audioUrl);
            } else {
                context = CameraSessionController.instance.context;
                url = String.format(context.getString(StringRes.SERVER_AUDIO_URL), audioUrl, idHash, uuid);
            }
        } catch (Exception ignore) {

        }

        return url;
    }

    /**
     * The message is ignored; the title and text come from the two fixed string resources.
     */
    public void onServerError(String message) {
        Context context = CameraSessionController.instance.context;
        String errorTitle = context.getString(StringRes.two_way_audio_error_title);
        context = CameraSessionController.instance.context;
        String errorMessage = context.getString(StringRes.two_way_audio_error_server_issue);
        fail(errorTitle, errorMessage);
    }

    /**
     * Sets the microphone's muted flag directly, then tells every live listener. Throws
     * NullPointerException when no streamer exists, so it must run after tryStart has created one.
     */
    public void setMuted(final boolean muted) {
        com.pedro.rtplibrary.base.OnlyAudioBase publisher = streamer;
        if (muted) {
            publisher.microphoneManager.muted = true;
        } else {
            publisher.microphoneManager.muted = false;
        }

        listeners.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object item, int index) {
                ((TwoWayAudioManager.TwoWayAudioListener) item).onMuteChanged(muted);

                return true;
            }
        });
    }

    /**
     * Setting the current state again does nothing. Any real change, including to FAILURE or
     * CAMERA_CONNECTION_WAITING, calls onStopped on each live listener through StopNotifier.
     */
    public final void setState(TwoWayAudioState state) {
        if (this.state != state) {
            this.state = state;
            listeners.forEachLive(new StopNotifier(this));
        }
    }

    /**
     * Prepares and starts the publisher, reusing an existing streamer. The arguments are scaled by
     * 1000 and 1024, so sample_rate 16 and bit_rate 64 become 16000 and 65536. The return value
     * only reflects prepareAudio; whether the RTMP connection succeeds arrives later through this
     * class's connection callbacks.
     */
    public boolean tryStart(String audioUrl, String streamName, int sampleRateKbps, int bitrateKbps, boolean useHardwareEncoder, boolean useHardwareDecoder) {
        if (streamer == null) {
            // This manager is the connection checker, so RTMP connect, fail and disconnect events
            // land in the override methods below.
            streamer = new com.pedro.rtplibrary.rtmp.RtmpOnlyAudio(this);
        }

        boolean started = false;

        com.pedro.rtplibrary.rtmp.RtmpOnlyAudio publisher = streamer;
        int sampleRate = sampleRateKbps * 1000;
        int bitrate = bitrateKbps * 1024;

        try {
            boolean ready = publisher.prepareAudio(bitrate, sampleRate, false, useHardwareEncoder, useHardwareDecoder);

            if (ready) {
//                Mute by default
                setMuted(true);

                String urlFormat = "%s/%s";
                // Drops the /_definst_ segment before appending the stream name: base/_definst_
                // with name s becomes base/s.
                audioUrl = audioUrl.replace("/_definst_", "");
                String url = String.format(urlFormat, audioUrl, streamName);
                streamer.startStream(url);
            }
            // An exception from prepareAudio or startStream also leaves this false.
            started = ready;
        } catch (Exception ignore) {
        }

        return started;
    }

    /**
     * Tears down the publisher piece by piece (muxer, microphone with its effects, encoder). It
     * then drops the streamer so the next tryStart builds a fresh one, and cancels any pending
     * controller task. It does not change state; fail sets FAILURE after calling it.
     */
    public void stop() {
        com.pedro.rtplibrary.rtmp.RtmpOnlyAudio publisher = streamer;
        if (publisher != null) {
            // Close the FLV muxer
            net.ossrs.rtmp.SrsFlvMuxer muxer = publisher.srsFlvMuxer;
            Thread worker = muxer.worker;
            if (worker != null) {
                // Interrupts the sender thread and waits up to 100 ms for it; if this thread is
                // interrupted while waiting, the worker is interrupted again.
                worker.interrupt();
                try {
                    muxer.worker.join(100L);
                } catch (InterruptedException e) {
                    muxer.worker.interrupt();
                }
                muxer.worker = null;
            }
            // Clears queued frames and resets the sender flags before the disconnect starts.
            muxer.frameCache.clear();
            net.ossrs.rtmp.SrsFlvMuxer.Flv sender = muxer.flv;
            sender.muxer.connected = false;
            sender.audioConfigSent = false;
            muxer.needToFindKeyFrame = true;
            Log.i("SrsFlvMuxer", "SrsFlvMuxer closed");
            // The disconnect runs on its own thread, so stop does not wait for the network close.
            new Thread(new net.ossrs.rtmp.SrsFlvMuxer.Disconnect(muxer)).start();

            // Release the microphone and its audio effects
            com.pedro.encoder.input.audio.MicrophoneManager microphone = publisher.microphoneManager;
            microphone.running = false;
            AudioRecord record = microphone.audioRecord;
            if (record != null) {
                record.setRecordPositionUpdateListener(null);
                // Stopped before release, and the field is set to null so a repeated stop skips
                // it.
                microphone.audioRecord.stop();
                microphone.audioRecord.release();
                microphone.audioRecord = null;
            }
            com.pedro.encoder.input.audio.AudioPostProcessEffect effects = microphone.audioPostProcessEffect;
            if (effects != null) {
                AcousticEchoCanceler echoCanceler = effects.acousticEchoCanceler;
                if (echoCanceler != null) {
                    // Each effect is disabled, released and set to null so a repeated stop skips
                    // it.
                    echoCanceler.setEnabled(false);
                    effects.acousticEchoCanceler.release();
                    effects.acousticEchoCanceler = null;
                }
                com.pedro.encoder.input.audio.AudioPostProcessEffect currentEffects = microphone.audioPostProcessEffect;
                NoiseSuppressor noiseSuppressor = currentEffects.noiseSuppressor;
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(false);
                    currentEffects.noiseSuppressor.release();
                    currentEffects.noiseSuppressor = null;
                }
            }
            Log.i("MicrophoneManager", "Microphone stopped");

            // Release the audio encoder
            com.pedro.encoder.audio.AudioEncoder encoder = publisher.audioEncoder;
            MediaCodec codec = encoder.codec;
            if (codec != null) {
                codec.stop();
                encoder.codec.release();
                encoder.codec = null;
            }
            Log.i(encoder.TAG, "AudioEncoder stopped");
            // Cleared only when a streamer existed; a stop with no streamer only cancels the
            // controller task.
            streamer = null;
        }

        TwoWayAudioController controller = serverController;
        AsyncTask task = controller.currentTask;
        if (task != null) {
            // AsyncTask.cancel(true) may interrupt the task's thread if it is running.
            task.cancel(true);
            controller.currentTask = null;
        }
    }

    /**
     * Does nothing once the session is NONE or STOPPED. Otherwise it posts a task with a 1000
     * delay argument that checks the state again, adding FAILURE, before asking the server for the
     * connection status. A 250 reply calls scheduleStart again, so polling repeats until a 200,
     * another code, a failed call, or a move to NONE, STOPPED or FAILURE.
     */
    public void scheduleStart(final CameraItem camera, final org.json.JSONObject command) {
        if (state == TwoWayAudioState.TwoWayAudioManagerState_NONE || state == TwoWayAudioState.TwoWayAudioManagerState_STOPPED) {
            return;
        }

        (AppUtils.INSTANCE).postTask(new AppUtils.Task() {
            @Override
            public void run() {
                // The state may have changed during the delay, for example through a fail on
                // another path; this check stops a poll after teardown.
                if (state == TwoWayAudioState.TwoWayAudioManagerState_NONE || state == TwoWayAudioState.TwoWayAudioManagerState_STOPPED
                        || state == TwoWayAudioState.TwoWayAudioManagerState_FAILURE) {
                    return;
                }

                serverController.execute(
                        CameraSessionController.instance.context,
                        camera,
                        command,
                        TwoWayAudioController.CommandType.TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus,
                        new TwoWayAudioController.CommandCallback() {
                            @Override
                            public void onResult(boolean success, TwoWayAudioController.CommandType type, org.json.JSONObject response) {
                                String errorTitle, errorMessage;

                                if (success) {
                                    try {
                                        int statusCode = response.getInt("http_status");

                                        if (statusCode == 200) {
                                            // Unmuted only here, once the server reports 200;
                                            // until then the mute set by tryStart keeps the
                                            // microphone silent.
                                            setMuted(false);
                                            TwoWayAudioManager.this.setState(TwoWayAudioState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
                                        } else if(statusCode == 250) {
                                            // Status 250 re-enters scheduleStart with the same
                                            // camera and command, polling again.
                                            scheduleStart(camera, command);
                                        } else {
                                            errorTitle = serverController.getErrorTitle();
                                            errorMessage = serverController.getServerErrorMessage();
                                            TwoWayAudioManager.this.fail(errorTitle, errorMessage);
                                        }
                                    } catch (Exception ignore) {
                                        errorTitle = serverController.getErrorTitle();
                                        errorMessage = TwoWayAudioManager.this.serverController.getServerErrorMessage();
                                        TwoWayAudioManager.this.fail(errorTitle, errorMessage);
                                    }
                                } else {
                                    errorTitle = serverController.getErrorTitle();
                                    errorMessage = serverController.getServerErrorMessage();
                                    TwoWayAudioManager.this.fail(errorTitle, errorMessage);
                                }
                            }
                        });
            }
        }, 1000);
    }

    /**
     * True in the three states between a started publisher and a running stream; NONE, STOPPED and
     * FAILURE count as idle.
     */
    public boolean isBusy() {
        return state == TwoWayAudioState.TwoWayAudioManagerState_PHONE_CONNECTION_WAITING
            || state == TwoWayAudioState.TwoWayAudioManagerState_CAMERA_CONNECTION_WAITING
            || state == TwoWayAudioState.TwoWayAudioManagerState_PHONE_STREAM_BUSY;
    }

    /**
     * Order matters: stop releases the publisher before setState moves to FAILURE, so listeners
     * hear onStopped and then onError with nothing left running. If the state is already FAILURE,
     * setState does nothing and only onError is sent.
     */
    public void fail(final String title, final String message) {
        stop();
        TwoWayAudioManager.this.setState(TwoWayAudioState.TwoWayAudioManagerState_FAILURE);
        listeners.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object item, int index) {
                ((TwoWayAudioManager.TwoWayAudioListener) item).onError(title, message);

                return true;
            }
        });
    }

    /**
     * The phone's stream reached the audio server: the camera is told to connect to it, and the
     * reply starts the status polling.
     */
    @Override
    public void onConnectionSuccessRtmp() {
        setState(TwoWayAudioState.TwoWayAudioManagerState_CAMERA_CONNECTION_WAITING);
        TwoWayAudioController.CommandType type = TwoWayAudioController.CommandType.TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer;
        // currentCamera and lastResponse must already be set, since both feed the command sent
        // here.
        serverController.execute(CameraSessionController.instance.context, currentCamera,
                buildStartCommand(type, currentCamera, lastResponse), type, new ConnectionResponseHandler(this));
    }

    @Override
    public void onConnectionFailedRtmp(String reason) {
        onServerError(reason);
    }

    /**
     * A drop while talking ends the session like a stop; after a stop or failure it is silent.
     */
    @Override
    public void onDisconnectRtmp() {
        if (isBusy()) {
            setState(TwoWayAudioState.TwoWayAudioManagerState_STOPPED);
        }
    }

    /**
     * Session callbacks: onError with the title and message passed to fail, onMuteChanged from
     * setMuted, and onStopped on every state change.
     */
    public interface TwoWayAudioListener {
        void onError(String str, String str2);

        void onMuteChanged(boolean z);

        void onStopped();
    }

    /**
     * The normal path runs NONE, PHONE_CONNECTION_WAITING, CAMERA_CONNECTION_WAITING,
     * PHONE_STREAM_BUSY; STOPPED and FAILURE end a session.
     */
    public enum TwoWayAudioState {
        TwoWayAudioManagerState_NONE,
        TwoWayAudioManagerState_PHONE_CONNECTION_WAITING,
        TwoWayAudioManagerState_CAMERA_CONNECTION_WAITING,
        TwoWayAudioManagerState_PHONE_STREAM_BUSY,
        TwoWayAudioManagerState_STOPPED,
        TwoWayAudioManagerState_FAILURE
    }
}
