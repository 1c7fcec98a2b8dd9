// Stand-in for ijkplayer's IjkMediaPlayer (not served here; it is native code). It decodes and
// draws nothing. It takes the URL, checks on a background thread that its host answers (an HTTP
// GET for http(s), a TCP connect for rtsp/rtmp and other hosts), and then reports to the
// listeners on the main looper as a player would: prepared with a 1280x720 video, or an error
// followed by completion when the host does not answer. An HLS playlist with an end tag gives
// the sum of its segment durations; other sources count as live (duration 0). A started source
// with a duration completes when its position reaches the end. There are no native libraries.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;
    private static final int TIMEOUT_MS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Options as "category:name" to value, kept as given. */
    public final Map<String, Object> options = new LinkedHashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private String dataSource;
    private Surface surface;
    /** Raised by reset and release, so callbacks of an earlier source are dropped. */
    private int generation;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long startedAtMs;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;

    public IjkMediaPlayer() {
    }

    /**
     * Does nothing here, while ijkplayer's version sets the log level of its native libraries.
     */
    public static void native_setLogLevel(int level) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * The buffering listener is stored but never called in this stub, while ijkplayer reports
     * buffering progress through it.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * The info listener is also stored but never called, while ijkplayer sends info events such as
     * rendering start through it.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Options are only recorded in the options map and change no behaviour here, whereas ijkplayer
     * passes them to its native player.
     */
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String url = dataSource;
        final int prepareGeneration = generation;
        Thread probe = new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = probe(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepareGeneration != generation) {
                            return;
                        }
                        if (duration < 0) {
                            reportError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            return;
                        }
                        prepared = true;
                        durationMs = duration;
                        videoWidth = VIDEO_WIDTH;
                        videoHeight = VIDEO_HEIGHT;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare");
        probe.setDaemon(true);
        probe.start();
    }

    public void start() throws IllegalStateException {
        if (!prepared || playing) {
            return;
        }
        if (durationMs > 0 && positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void seekTo(long msec) throws IllegalStateException {
        positionMs = durationMs > 0 ? Math.max(0, Math.min(msec, durationMs)) : Math.max(0, msec);
        if (playing) {
            startedAtMs = SystemClock.uptimeMillis();
            generation++;
            scheduleCompletion();
        }
    }

    public long getCurrentPosition() {
        long position = playing ? positionMs + SystemClock.uptimeMillis() - startedAtMs : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void reset() {
        generation++;
        dataSource = null;
        prepared = false;
        playing = false;
        positionMs = 0;
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void release() {
        reset();
        surface = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private void scheduleCompletion() {
        if (durationMs <= 0) {
            return;
        }
        final int playGeneration = generation;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playGeneration != generation) {
                    return;
                }
                positionMs = durationMs;
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, durationMs - positionMs);
    }

    private void reportError(int what, int extra) {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** The source's duration in ms (0 when live or unknown), or -1 when its host does not answer. */
    private static long probe(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return -1;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (uri.getHost() == null) {
            return "file".equals(scheme) || scheme.isEmpty() ? 0 : -1;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return probeHttp(url);
        }
        int port = uri.getPort() > 0 ? uri.getPort() : "rtmp".equals(scheme) ? 1935 : 554;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static long probeHttp(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() >= 400) {
                return -1;
            }
            String type = connection.getContentType();
            if (!url.contains(".m3u8") && (type == null || !type.toLowerCase().contains("mpegurl"))) {
                return 0;
            }
            double seconds = 0;
            boolean ended = false;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("#EXTINF:")) {
                        String value = line.substring(8);
                        int comma = value.indexOf(',');
                        seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                    } else if (line.startsWith("#EXT-X-ENDLIST")) {
                        ended = true;
                    }
                }
            }
            return ended ? Math.round(seconds * 1000) : 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
