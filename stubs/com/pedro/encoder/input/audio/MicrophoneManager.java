// Stand-in for the RTMP client's microphone reader (not served here): it takes the settings and
// the running and muted flags but opens no microphone, since nothing is sent; audioRecord and
// audioPostProcessEffect stay null.
package com.pedro.encoder.input.audio;

import android.media.AudioRecord;

public class MicrophoneManager {
    public AudioRecord audioRecord;
    public AudioPostProcessEffect audioPostProcessEffect;
    public volatile boolean running;
    public volatile boolean muted;
    public int sampleRate;
    public boolean isStereo;
    public boolean echoCanceler;
    public boolean noiseSuppressor;

    public void createMicrophone(int sampleRate, boolean isStereo, boolean echoCanceler, boolean noiseSuppressor) {
        this.sampleRate = sampleRate;
        this.isStereo = isStereo;
        this.echoCanceler = echoCanceler;
        this.noiseSuppressor = noiseSuppressor;
    }

    public void start() {
        running = true;
    }
}
