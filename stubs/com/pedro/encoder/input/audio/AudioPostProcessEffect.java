// Stand-in for the RTMP client's microphone effects (not served here): no effect is made, since
// no microphone is opened; both stay null.
package com.pedro.encoder.input.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

public class AudioPostProcessEffect {
    public AcousticEchoCanceler acousticEchoCanceler;
    public NoiseSuppressor noiseSuppressor;
}
