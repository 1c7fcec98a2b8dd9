// Stand-in for the RTMP client's FLV muxer and publisher (not served here). It sends nothing:
// start reports the connection as made, its worker drops whatever frames are queued, and the
// Disconnect runnable reports the stop. Callbacks are posted on the main looper.
package net.ossrs.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SrsFlvMuxer {
    private final ConnectCheckerRtmp connectChecker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Thread worker;
    public final ConcurrentLinkedQueue<byte[]> frameCache = new ConcurrentLinkedQueue<>();
    public final Flv flv = new Flv(this);
    public volatile boolean needToFindKeyFrame = true;
    public volatile boolean connected;
    public String url;

    public SrsFlvMuxer(ConnectCheckerRtmp connectChecker) {
        this.connectChecker = connectChecker;
    }

    public void start(String url) {
        this.url = url;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                connected = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectChecker.onConnectionSuccessRtmp();
                    }
                });
                try {
                    while (!Thread.interrupted()) {
                        frameCache.clear();
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    // Stopped.
                }
            }
        }, "SrsFlvMuxer");
        worker.setDaemon(true);
        worker.start();
    }

    /** The FLV tag writer. */
    public static class Flv {
        public final SrsFlvMuxer muxer;
        public boolean audioConfigSent;

        public Flv(SrsFlvMuxer muxer) {
            this.muxer = muxer;
        }
    }

    /** Closes the connection and reports the stop. */
    public static class Disconnect implements Runnable {
        private final SrsFlvMuxer muxer;

        public Disconnect(SrsFlvMuxer muxer) {
            this.muxer = muxer;
        }

        @Override
        public void run() {
            muxer.connected = false;
            muxer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    muxer.connectChecker.onDisconnectRtmp();
                }
            });
        }
    }
}
