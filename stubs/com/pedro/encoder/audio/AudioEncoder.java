// Stand-in for the RTMP client's AAC encoder (not served here): no codec is opened, since
// nothing is sent; codec stays null.
package com.pedro.encoder.audio;

import android.media.MediaCodec;

public class AudioEncoder {
    public String TAG = "AudioEncoder";
    public MediaCodec codec;
    public int bitrate;
    public int sampleRate;
    public boolean isStereo;

    public boolean prepareAudioEncoder(int bitrate, int sampleRate, boolean isStereo) {
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.isStereo = isStereo;
        return bitrate > 0 && sampleRate > 0;
    }
}
