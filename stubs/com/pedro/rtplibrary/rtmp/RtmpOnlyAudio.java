// Stand-in for the RTMP client's audio-only RTMP publisher (not served here): publishes through
// the SrsFlvMuxer stand-in, which reports connected and stopped to the callbacks and sends nothing.
package com.pedro.rtplibrary.rtmp;

import com.pedro.rtplibrary.base.OnlyAudioBase;

import net.ossrs.rtmp.ConnectCheckerRtmp;
import net.ossrs.rtmp.SrsFlvMuxer;

public class RtmpOnlyAudio extends OnlyAudioBase {
    public final SrsFlvMuxer srsFlvMuxer;

    public RtmpOnlyAudio(ConnectCheckerRtmp connectChecker) {
        srsFlvMuxer = new SrsFlvMuxer(connectChecker);
    }

    @Override
    protected void startStreamRtp(String url) {
        srsFlvMuxer.start(url);
    }
}
