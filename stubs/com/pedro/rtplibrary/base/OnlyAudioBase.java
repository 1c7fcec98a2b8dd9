// Stand-in for the RTMP client's audio-only publisher base (not served here): takes the
// microphone publish calls and hands the stream to its protocol; nothing is recorded or sent.
package com.pedro.rtplibrary.base;

import com.pedro.encoder.audio.AudioEncoder;
import com.pedro.encoder.input.audio.MicrophoneManager;

public abstract class OnlyAudioBase {
    public MicrophoneManager microphoneManager = new MicrophoneManager();
    public AudioEncoder audioEncoder = new AudioEncoder();

    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler,
            boolean noiseSuppressor) {
        microphoneManager.createMicrophone(sampleRate, isStereo, echoCanceler, noiseSuppressor);
        return audioEncoder.prepareAudioEncoder(bitrate, sampleRate, isStereo);
    }

    public void startStream(String url) {
        startStreamRtp(url);
        microphoneManager.start();
    }

    protected abstract void startStreamRtp(String url);
}
