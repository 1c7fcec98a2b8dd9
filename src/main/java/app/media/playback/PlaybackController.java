/*
 * Plays one media source inside a MediaPlaybackFrameLayout. IJK and fisheye sources go through an
 * IjkMediaPlayer drawn on a TextureView, and MJPEG sources show fetched still frames in an
 * ImageView. For fisheye sources a timer also copies each rendered frame into RGBA bytes for a GL
 * view every 100 ms. The constructor builds and prepares the player or starts the frame fetch,
 * then bindLayout swaps in fresh views and applyState reveals the ones the source type needs.
 * Player callbacks update the state field and notify the timeline listener, which must be a
 * VideoPlaybackState, while stop and release tear down views, timer and player. RenderBuffers
 * carries the surface texture and reusable pixel arrays between frames.
 */
package app.media.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.playback.timeline.TimelineFragment;
import app.media.download.ImageUrlTask;
import app.view.ids.ViewIds;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.task.MjpegTask;
import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.timeline.state.TimelineState;
import app.timeline.state.VideoPlaybackState;
import app.util.Preferences;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import app.util.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Receives MJPEG frames through onBitmapLoaded and GL taps through the listener set in applyState.
 * The state field, not the player, decides which player calls are allowed.
 */
public class PlaybackController implements DemoGLSurfaceView.TapListener, MjpegTask.StreamListener, TimelineMediaManager.BitmapCallback {
    /**
     * Layout currently bound; bindLayout replaces it and release sets it to null.
     */
    public MediaPlaybackFrameLayout layout;
    public TextureView textureView;
    public ImageView imageView;
    public DemoGLSurfaceView glView;
    public View blackoutView;
    /**
     * Passed in by the caller; the fisheye frame timer fills frameBitmap, pixels and rgbaBytes in
     * it and reuses them on later ticks.
     */
    public RenderBuffers renderBuffers;
    /**
     * In Fill mode fitVideoToLayout stretches the views to the whole layout instead of keeping the
     * video's aspect ratio.
     */
    public ScalingMode scalingMode;
    /**
     * Null for MJPEG sources and after release.
     */
    public IjkMediaPlayer player;

    /**
     * When set, onPrepared stops the controller instead of starting playback.
     */
    public boolean seekPending;
    /**
     * When set, onPrepared releases the controller instead of starting playback.
     */
    public boolean stopPending;

    /**
     * Only used for locked MJPEG sources; unlocked ones receive frames through the shared
     * TimelineMediaManager.
     */
    public MjpegTask fetchTask = null;
    public MediaSource source = null;
    /**
     * Guards startUpdateTimer so a second Timer is not scheduled while one runs.
     */
    public boolean timerRunning;
    public Timer updateTimer = null;
    /**
     * Handler that delays the timer start by 100 ms; null once that delayed task has run or after
     * stopUpdateTimer.
     */
    public Handler handler;

    /**
     * Set once fitVideoToLayout has posted a size to the views.
     */
    public boolean sizeApplied;
    /**
     * attachSurface hands the player a Surface only while this is false, so at most once per
     * controller.
     */
    public boolean surfaceAttached;
    public boolean renderStarted;
    public int rotation;

    /**
     * Pending runnable posted by markPlaying; bindLayout removes it so it never runs against views
     * that were taken down.
     */
    public Runnable frameUpdate;
    public boolean loading, released;
    /**
     * Local copy of the player lifecycle; duration, size and seek calls are made only in the
     * states each method lists.
     */
    public PlayerState state;

    /**
     * Runs hideFrameTask on the thread that built the controller.
     */
    public final Handler uiHandler = new Handler();


    /**
     * Posted 2 s after each MJPEG frame of an unlocked source; if no newer frame cancels it first,
     * the timeline stops playback.
     */
    public final Runnable hideFrameTask = new Runnable() {

        public void run() {
            stopTimelinePlayback();
        }
    };
    /**
     * The player listeners reach the controller through this reference and skip their work when it
     * is empty.
     */
    public WeakReference<PlaybackController> selfRef = new WeakReference<>(this);

    /**
     * Cast to VideoPlaybackState wherever it is used, so only that type works here; release clears
     * it, which silences later error and stop reports.
     */
    public PlaybackListener timelineListener = null;

    /**
     * Three outcomes: seekPending stops, and also releases when stopPending is set; stopPending
     * alone releases; otherwise playback starts and the duration is published to the timeline.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        public void onPrepared(IMediaPlayer mp) {
            PlaybackController.this.state = PlayerState.PREPARED;
            if (PlaybackController.this.seekPending) {
                PlaybackController.this.seekPending = false;
                // stop() releases the player itself, so player is null after this call.
                PlaybackController.this.stop();
                if (!PlaybackController.this.stopPending) {
                    return;
                }
            } else if (!PlaybackController.this.stopPending) {
                // Fisheye sources are not marked playing here; only other source types go through
                // markPlaying on prepare.
                if (PlaybackController.this.getFisheyeSource() == null && PlaybackController.this.selfRef.get() != null) {
                    PlaybackController.this.selfRef.get().markPlaying();
                }
                if (PlaybackController.this.player != null) {
                    PlaybackController.this.player.start();
                    TimelineFragment.videoStarted = true;
                    // The duration in milliseconds becomes the timeline's refresh reference.
                    TimelineView.lastRefreshTime = PlaybackController.this.player.getDuration();
                    Log.e("mediaDuration=>", "" + PlaybackController.this.player.getDuration());
                    // A refresh is requested only for a positive duration; zero or negative leaves
                    // the flag unchanged.
                    if (TimelineView.lastRefreshTime > 0) {
                        TimelineView.shouldRefresh = true;
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when stopPending is set, with or without a seek pending; the flag is
            // cleared before the controller is released.
            PlaybackController.this.stopPending = false;
            PlaybackController.this.release();
        }
    };
    /**
     * Locked sources keep their last frame when the stream ends; unlocked ones request a timeline
     * refresh and stop timeline playback.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        public void onCompletion(IMediaPlayer mp) {
            PlaybackController.this.state = PlayerState.PLAYBACK_COMPLETE;
            if (PlaybackController.this.selfRef.get() != null) {
                PlaybackController ip = PlaybackController.this.selfRef.get();
                if (!ip.isLocked()) {
                    TimelineView.shouldRefresh = true;
                    ip.stopTimelinePlayback();
                }
            }
        }
    };
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {

        public void onBufferingUpdate(IMediaPlayer mp, int precent) {
            if (PlaybackController.this.selfRef.get() != null) {
                PlaybackListener listener = PlaybackController.this.selfRef.get().timelineListener;
                if (listener != null) {
                    VideoPlaybackState playbackState = (VideoPlaybackState) listener;
                }
            }
        }
    };
    /**
     * Error code -1002 asks the timeline to retry; any other code reports an error map whose title
     * and description both use the stream error string, and the map stays empty when no context is
     * available.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            PlaybackController.this.state = PlayerState.ERROR;
            if (PlaybackController.this.selfRef.get() != null) {
                PlaybackController ip = PlaybackController.this.selfRef.get();
                if (ip.timelineListener != null) {
                    if (what == -1002) {
                        ((VideoPlaybackState) ip.timelineListener).retryPlayback();
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        Context context = CameraSessionController.instance.context;
                        if (context != null) {
                            map.put("Title", context.getResources().getString(StringRes.STREAM_ERROR));
                            map.put("Description", CameraSessionController.instance.context.getResources().getString(StringRes.STREAM_ERROR));
                        }
                        ((VideoPlaybackState) ip.timelineListener).onPlaybackError(map);
                    }
                }
            }
            // When the player itself reports the error, returning false leads it to also call the
            // completion listener.
            return false;
        }
    };
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (PlaybackController.this.selfRef.get() != null) {
                PlaybackListener listener = PlaybackController.this.selfRef.get().timelineListener;
                if (listener != null) {
                    VideoPlaybackState playbackState = (VideoPlaybackState) listener;
                }
            }
            return false;
        }
    };

    /**
     * Buffers owned by the caller and kept across controllers; clearBuffers drops them so the next
     * frame reallocates.
     */
    public static class RenderBuffers {
        public SurfaceTexture surfaceTexture;
        public Bitmap frameBitmap = null;
        public int[] pixels = null;
        public byte[] rgbaBytes = null;
        public TimelineFragment.TimelineItem timelineItem;

        /**
         * Reads the page-lock flag from the preferences file and falls back to false when it is
         * not stored; requires CameraSessionController.instance.context to be set.
         */
        public boolean isPageLocked() {
            return ((Boolean) Preferences.getFromFile(CameraSessionController.instance.context.getString(StringRes.key_page_lock), CameraSessionController.instance.context.getString(StringRes.key_page_lock_value), Boolean.FALSE)).booleanValue();
        }

        /**
         * Releases the SurfaceTexture before dropping the reference, then clears the arrays so the
         * next frame copy allocates fresh ones.
         */
        public void clearBuffers() {
            if (this.surfaceTexture != null) {
                this.surfaceTexture.release();
                this.surfaceTexture = null;
            }
            this.frameBitmap = null;
            this.pixels = null;
            this.rgbaBytes = null;
            this.timelineItem = null;
        }
    }

    /**
     * The locked flag changes several paths: locked MJPEG sources use their own MjpegTask, locked
     * video sources skip the initial seek in markPlaying, and locked sources are not stopped on
     * completion or on a 2 s frame gap.
     */
    public static class MediaSource {
        public Rect bounds;
        public HashMap extras;
        public boolean locked;
        public SourceType sourceType;

        public MediaSource(SourceType sourceType, Rect bounds, HashMap extras, boolean locked) {
            this.sourceType = sourceType;
            this.bounds = bounds;
            this.extras = extras;
            this.locked = locked;
        }
    }

    /**
     * Source that carries a URL and the player options applied before setDataSource.
     */
    public static class OptionedSource extends MediaSource {
        public int bufferCount;
        public List<PlayerOption> options;
        public String url;

        public OptionedSource(SourceType sourceType, Rect bounds, HashMap extras, boolean locked, String url, int bufferCount, List<PlayerOption> options) {
            super(sourceType, bounds, extras, locked);
            this.url = url;
            this.bufferCount = bufferCount;
            this.options = options;
            // A negative bufferCount becomes 0; markPlaying later seeks to this value in
            // milliseconds, so the clamp keeps that seek position non-negative.
            if (bufferCount < 0) {
                this.bufferCount = 0;
            }
        }
    }

    /**
     * Gets a new option list from buildPlayerOptions, so each source carries the access token
     * current at construction time.
     */
    public static class IjkSource extends OptionedSource {
        public IjkSource(Rect bounds, HashMap extras, boolean locked, String url, int bufferCount) {
            super(SourceType.IJK, bounds, null, locked, url, bufferCount, PlaybackController.buildPlayerOptions());
        }
    }

    /**
     * One player option; valueType selects which setOption overload the constructor calls, and
     * options left at NONE are skipped.
     */
    public static class PlayerOption {
        public int category;
        public String name;
        public String stringValue;
        public long longValue;
        public ValueType valueType = ValueType.NONE;

        public enum ValueType {
            NONE,
            LONG,
            STRING
        }

        public PlayerOption(int category, String name, String stringValue) {
            this.category = category;
            this.name = name;
            this.stringValue = stringValue;
            this.valueType = ValueType.STRING;
        }

        public PlayerOption(int category, String name, long longValue) {
            this.category = category;
            this.name = name;
            this.longValue = longValue;
            this.valueType = ValueType.LONG;
        }
    }

    /**
     * Same option list as IjkSource; the FISHEYE type adds the GL view and the frame copy timer.
     */
    public static class FisheyeSource extends OptionedSource {
        public FisheyeSource(Rect bounds, HashMap extras, boolean locked, String url, int bufferCount) {
            super(SourceType.FISHEYE, bounds, extras, locked, url, bufferCount, PlaybackController.buildPlayerOptions());
        }
    }

    /**
     * Still-frame source; streamUrl and frameFormat build the locked fetch URL, while sessionToken
     * drives the shared ImageUrlTask.
     */
    public static class MjpegSource extends MediaSource {
        public CameraItem frameFormat;
        public String sessionToken;
        public String streamUrl;

        public MjpegSource(Rect bounds, HashMap extras, boolean locked, String streamUrl, CameraItem frameFormat, Bitmap firstFrame, String token) {
            super(SourceType.MJPEG, bounds, null, locked);
            this.streamUrl = streamUrl;
            this.frameFormat = frameFormat;
            this.sessionToken = token;
        }
    }

    public interface PlaybackListener {
    }

    /**
     * AspectFit keeps the video's ratio inside the layout; Fill uses the full layout size.
     */
    public enum ScalingMode {
        IJKMPMovieScalingModeAspectFit,
        IJKMPMovieScalingModeFill
    }

    /**
     * Only PLAYING makes isPlaying true; size, duration and seek queries are allowed only in the
     * post-prepare states each method lists.
     */
    public enum PlayerState {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STOPPED,
        PLAYBACK_COMPLETE,
        PLAYING,
        PAUSED,
        RELEASED
    }

    /**
     * Chooses the path in the constructor and applyState; IJK and FISHEYE share the player path.
     */
    public enum SourceType {
        NONE,
        FISHEYE,
        MJPEG,
        IJK
    }

    /**
     * Leaves the controller in PREPARING for video sources, or with a frame fetch running for
     * MJPEG sources, and then binds the given layout.
     */
    public PlaybackController(MediaSource Source, PlaybackListener listener, MediaPlaybackFrameLayout Layout, RenderBuffers renderBuffers, ScalingMode scalingMode) {
        boolean prepareCalled = false;
        this.state = PlayerState.IDLE;
        this.seekPending = false;
        this.stopPending = false;
        this.timelineListener = listener;
        this.source = Source;
        this.renderBuffers = renderBuffers;
        this.scalingMode = scalingMode;
        if (this.player != null) {
            Log.e("clearState=>", "");
            this.player.reset();
            this.player.release();
            this.player = null;
            this.state = PlayerState.IDLE;
        }
        // Only FISHEYE and IJK sources create a player, and both must be OptionedSource instances
        // for the cast to hold.
        switch (Source.sourceType) {
            case FISHEYE:
            case IJK:
                OptionedSource sxSource = (OptionedSource) Source;
                IjkMediaPlayer player = new IjkMediaPlayer();
                IjkMediaPlayer.native_setLogLevel(2);
                // All five listeners are set before any data source, so callbacks from preparation
                // cannot be missed.
                player.setOnBufferingUpdateListener(this.bufferingListener);
                player.setOnPreparedListener(this.preparedListener);
                player.setOnCompletionListener(this.completionListener);
                player.setOnErrorListener(this.errorListener);
                player.setOnInfoListener(this.infoListener);
                this.player = player;
                // Options have to be applied before setDataSource and prepareAsync for the player
                // to use them.
                for (int i = 0; i < sxSource.options.size(); i++) {
                    PlayerOption option = sxSource.options.get(i);
                    switch (option.valueType) {
                        case STRING:
                            this.player.setOption(option.category, option.name, option.stringValue);
                            break;
                        case LONG:
                            this.player.setOption(option.category, option.name, option.longValue);
                            break;
                        default:
                            break;
                    }
                }
                String sourceUrl = sxSource.url;
                // If setDataSource throws, the error listener is told. The prepare check below is
                // then skipped and the player is never prepared.
                if (this.state == PlayerState.IDLE && this.player != null) {
                    try {
                        this.player.setDataSource(sourceUrl);
                        this.state = PlayerState.INITIALIZED;
                    } catch (IllegalArgumentException e) {
                        AppUtils.logError(CameraSessionController.instance.context, "FFmpegMediaPlayer", e.getLocalizedMessage());
                    } catch (IllegalStateException e2) {
                        AppUtils.logError(CameraSessionController.instance.context, "FFmpegMediaPlayer", e2.getLocalizedMessage());
                    } catch (IOException e3) {
                        AppUtils.logError(CameraSessionController.instance.context, "FFmpegMediaPlayer", e3.getLocalizedMessage());
                    }
                    // The direct onError call reports the failure to the timeline in the same way
                    // as a player error.
                    if (this.state != PlayerState.INITIALIZED) {
                        this.errorListener.onError(this.player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
                // Preparation runs only after a successful setDataSource; a failed one leaves the
                // state at ERROR, which is not in this set.
                if (this.player != null && EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED).contains(this.state)) {
                    // Preparation is asynchronous; the outcome arrives in preparedListener or
                    // errorListener.
                    this.player.prepareAsync();
                    this.state = PlayerState.PREPARING;
                    prepareCalled = true;
                }
                Log.e("state=>", prepareCalled + "");
                break;
            case MJPEG:
                // The player is null for MJPEG, so startPlayback only starts the frame fetch.
                startPlayback();
                break;
            default:
                break;
        }
        this.source = Source;
        // Source must already be set here, since bindLayout and applyState read its type.
        bindLayout(Layout);
    }

    /**
     * Builds a new list on each call, so the access token in the headers option is read at call
     * time. The options turn on MediaCodec decoding with auto rotation and resolution changes,
     * frame dropping, start on prepare, RTSP over TCP and no packet buffering. Requires
     * CameraSessionController.instance.context to be set.
     */
    public static List<PlayerOption> buildPlayerOptions() {
        List<PlayerOption> options = new ArrayList<>();
        options.add(new PlayerOption(4, "mediacodec", 1L));
        options.add(new PlayerOption(4, "mediacodec-auto-rotate", 1L));
        options.add(new PlayerOption(4, "mediacodec-handle-resolution-change", 1L));
        options.add(new PlayerOption(4, "framedrop", 1L));
        options.add(new PlayerOption(4, "start-on-prepared", 1L));
        options.add(new PlayerOption(4, "rtsp_transport", "tcp"));
        options.add(new PlayerOption(1, "http-detect-range-support", 0L));
        options.add(new PlayerOption(2, "skip_loop_filter", 48L));
        options.add(new PlayerOption(4, "packet-buffering", 0L));
        // Every HTTP request from the player carries this bearer token.
        options.add(new PlayerOption(1, "headers", "Authorization:Bearer " + AppUtils.getAccessToken(CameraSessionController.instance.context)));
        return options;
    }

    /**
     * Without a source the controller counts as unlocked.
     */
    public boolean isLocked() {
        return this.source != null ? this.source.locked : false;
    }

    /**
     * Tears down the current views first, then, for a non-null layout, builds a fresh TextureView
     * in the layout's overlay and shows the views for the source type. Passing null only detaches,
     * as release does.
     */
    public void bindLayout(MediaPlaybackFrameLayout newLayout) {
        // True when detaching or when the source is not fisheye; passed to nativeDone when the old
        // GL view is taken down.
        boolean isSurfaceTexturesUsed = newLayout == null || this.source.sourceType != SourceType.FISHEYE;
        // The frame copy timer reads textureView and glView, so it is stopped before those views
        // are dropped.
        stopUpdateTimer();
        setProgressVisible(false);
        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
            this.textureView.setVisibility(View.GONE);
            // A queued markPlaying update would otherwise run against the old TextureView.
            if (this.frameUpdate != null) {
                this.textureView.removeCallbacks(this.frameUpdate);
                this.frameUpdate = null;
            }
        }
        if (this.imageView != null) {
            this.imageView.setImageDrawable(null);
            this.imageView.setVisibility(View.GONE);
        }
        // The old GL view is detached from its listener and removed from the layout so the new
        // layout can create its own.
        if (!(this.layout == null || this.layout.glSurfaceView == null)) {
            DemoGLSurfaceView.nativeDone(isSurfaceTexturesUsed);
            this.layout.glSurfaceView.setListener(null);
            this.layout.removeView(this.layout.glSurfaceView);
            this.layout.glSurfaceView = null;
        }
        this.textureView = null;
        this.imageView = null;
        this.glView = null;
        this.layout = null;
        this.blackoutView = null;
        // From here on the new layout is bound; the old view fields are already null.
        if (newLayout != null) {
            this.layout = newLayout;
            TextureView textureView;
            // Both branches add a new TextureView to the overlay; when an overlay already exists
            // its children are removed first, so it holds only the newest TextureView.
            if (this.layout.controlOverlay != null) {
                this.layout.controlOverlay.removeAllViews();
                this.layout.controlOverlay = (RelativeLayout) this.layout.findViewById(ViewIds.media_playback_layout);
                textureView = new TextureView(this.layout.context);
                // Match-parent in both directions, centered.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.gravity = 17;
                textureView.setLayoutParams(params);
                textureView.setId(2);
            } else {
                textureView = new TextureView(this.layout.context);
                this.layout.controlOverlay = (RelativeLayout) this.layout.findViewById(ViewIds.media_playback_layout);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -1);
                params2.gravity = 17;
                textureView.setLayoutParams(params2);
                textureView.setId(1);
            }
            this.layout.controlOverlay.addView(textureView);
            this.textureView = textureView;
            this.imageView = (ImageView) this.layout.findViewById(ViewIds.media_playback_image_view);
            // Passes true for fisheye sources; the result may be null, which the later checks
            // allow.
            this.glView = this.layout.getOrCreateGlSurface(this.source.sourceType == SourceType.FISHEYE);
            this.blackoutView = this.layout.findViewById(ViewIds.media_playback_blackout_view);
            // Every view starts hidden; applyState then shows only what the source type needs.
            this.textureView.setVisibility(View.GONE);
            this.imageView.setVisibility(View.GONE);
            if (this.glView != null) {
                this.glView.setVisibility(View.GONE);
            }
            if (this.layout != null) {
                this.layout.showControlsAutoHide();
            }
            // The blackout view covers the area unless playback is already running, which is the
            // case when a playing controller is moved to a new layout.
            if (isPlaying()) {
                applyState(this.source, false);
            } else {
                applyState(this.source, true);
            }
            // Views are enabled when the page lock preference is on or when the layout does not
            // allow locking.
            if (this.renderBuffers != null) {
                setEnabledState(this.renderBuffers.isPageLocked() || !newLayout.allowLock);
            }
        }
    }

    /**
     * Wraps the texture in a new Surface and gives it to the player only once; a null player
     * leaves surfaceAttached false so a later call can still attach.
     */
    public static void attachSurface(PlaybackController controller, SurfaceTexture texture) {
        if (!controller.surfaceAttached && controller.player != null) {
            controller.player.setSurface(new Surface(texture));
            controller.surfaceAttached = true;
        }
    }

    /**
     * Example: a 1080x1920 layout and a 1280x720 video give width factor 0.84375 and height factor
     * 2.67; the smaller factor is kept, so the size becomes 1080x608 (607.5 rounded). In Fill mode
     * it is 1080x1920.
     */
    public static void fitVideoToLayout(PlaybackController controller, MediaPlaybackFrameLayout layout, int videoWidth, int videoHeight, View[] targetViews) {
        // Video size is 0 before prepare or after release, so nothing is resized then.
        if (layout != null && videoWidth != 0 && videoHeight != 0) {
            layout.lockRequested = controller.isPlaying();
            float viewWidth = (float) layout.getWidth();
            float viewHeight = (float) layout.getHeight();
            float scale = viewWidth / ((float) videoWidth);
            float heightScale = viewHeight / ((float) videoHeight);
            // Keeps the smaller factor so the whole video fits inside the layout.
            if (!(scale < heightScale)) {
                scale = heightScale;
            }
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            int adjustedWidth = (int) ((((float) videoWidth) * scale) + 0.5f);
            int adjustedHeight = (int) ((((float) videoHeight) * scale) + 0.5f);
            if (controller.scalingMode == ScalingMode.IJKMPMovieScalingModeFill) {
                adjustedWidth = layout.getWidth();
                adjustedHeight = layout.getHeight();
            }
            controller.sizeApplied = true;
            for (View targetView : targetViews) {
                if (targetView != null) {
                    // Each view gets its own TextureResizeTask, posted so it runs on that view's
                    // message queue after the current work.
                    targetView.post(new TextureResizeTask(controller, targetView, adjustedWidth, adjustedHeight));
                }
            }
        }
    }

    public void setEnabledState(boolean enabled) {
        if (this.textureView != null) {
            this.textureView.setEnabled(enabled);
        }
        if (this.imageView != null) {
            this.imageView.setEnabled(enabled);
        }
        if (this.imageView != null) {
            this.imageView.setEnabled(enabled);
        }
        if (this.glView != null) {
            this.glView.setEnabled(enabled);
        }
    }

    /**
     * Only a TimelineActivity has a loading indicator; with no layout bound, or another activity,
     * nothing happens.
     */
    public final void setProgressVisible(boolean visible) {
        if (getActivity() instanceof TimelineActivity) {
            TimelineActivity activity = (TimelineActivity) getActivity();
            if (activity != null) {
                activity.setLoadingVisible(visible);
            }
        }
    }

    /**
     * Detaches views and stops the timer first, then clears all listeners before resetting and
     * releasing the player, so no callbacks arrive for it afterwards. The state ends at IDLE, or
     * STOPPED when called through stop().
     */
    public void release() {
        bindLayout(null);
        this.timelineListener = null;
        if (this.player != null) {
            this.player.reset();
            this.player.setOnBufferingUpdateListener(null);
            this.player.setOnCompletionListener(null);
            this.player.setOnErrorListener(null);
            this.player.setOnInfoListener(null);
            this.player.setOnPreparedListener(null);
            this.state = PlayerState.RELEASED;
            this.player.release();
            this.player = null;
            this.state = PlayerState.IDLE;
        }
    }

    /**
     * Puts the SurfaceTexture kept in renderBuffers back on the current TextureView when it
     * differs, so a new TextureView shows the existing texture; failures are only logged. The
     * frame timer is restarted either way.
     */
    public void refreshSurface() {
        if (!(this.renderBuffers.surfaceTexture == null || this.textureView == null || this.textureView.getSurfaceTexture() == this.renderBuffers.surfaceTexture)) {
            try {
                this.textureView.setSurfaceTexture(this.renderBuffers.surfaceTexture);
            } catch (Exception e) {
                AppUtils.logMessage("FFmpegMediaPlayer", e.getMessage());
            }
        }
        startUpdateTimer();
    }

    /**
     * Shows the blackout view when blackout is true and reveals the views for the source type. The
     * MJPEG and IJK branches need a bound layout, since they use imageView and textureView without
     * a null check.
     */
    public final void applyState(MediaSource Source, boolean blackout) {
        if (Source != null) {
            if (this.blackoutView != null) {
                if (blackout) {
                    this.blackoutView.setVisibility(View.VISIBLE);
                } else {
                    this.blackoutView.setVisibility(View.GONE);
                }
            }
            switch (Source.sourceType) {
                case FISHEYE:
                    if (this.textureView != null) {
                        this.textureView.setVisibility(View.VISIBLE);
                    }
                    if (this.glView != null) {
                        this.glView.setVisibility(View.VISIBLE);
                        this.glView.setListener(this);
                    }
                    // Fisheye sources also start the frame copy timer, and the loading indicator
                    // shows only when no blackout is drawn.
                    attachSurfaceWhenLaidOut();
                    startUpdateTimer();
                    setProgressVisible(!blackout);
                    return;
                case MJPEG:
                    this.imageView.setVisibility(View.VISIBLE);
                    setProgressVisible(false);
                    return;
                case IJK:
                    this.textureView.setVisibility(View.VISIBLE);
                    // Sizing and surface attachment wait for the next layout pass.
                    attachSurfaceWhenLaidOut();
                    setProgressVisible(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns null for a missing source or any other type.
     */
    public FisheyeSource getFisheyeSource() {
        if (this.source == null || this.source.sourceType != SourceType.FISHEYE) {
            return null;
        }
        return (FisheyeSource) this.source;
    }

    /**
     * Returns both IJK and FISHEYE sources, since both use the player.
     */
    public final OptionedSource getIjkSource() {
        if (this.source == null) {
            return null;
        }
        if (this.source.sourceType == SourceType.IJK || this.source.sourceType == SourceType.FISHEYE) {
            return (OptionedSource) this.source;
        }
        return null;
    }

    public final MjpegSource getMjpegSource() {
        if (this.source == null || this.source.sourceType != SourceType.MJPEG) {
            return null;
        }
        return (MjpegSource) this.source;
    }

    /**
     * Adds a one-shot global layout listener. On the next layout pass it sizes the texture and
     * image views to the video, removes itself, and installs a SurfaceTextureHandler on the
     * current TextureView. requestLayout makes sure that pass happens; any exception is logged.
     */
    public final void attachSurfaceWhenLaidOut() {
        if (this.textureView != null) {
            try {
                if (this.layout != null) {
                    this.layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        public void onGlobalLayout() {
                            if (PlaybackController.this.layout != null) {
                                PlaybackController.fitVideoToLayout(PlaybackController.this, PlaybackController.this.layout, PlaybackController.videoWidth(PlaybackController.this), PlaybackController.videoHeight(PlaybackController.this), new View[]{PlaybackController.this.textureView, PlaybackController.this.imageView});
                                PlaybackController.this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                SurfaceTextureHandler surfaceHandler = new SurfaceTextureHandler(PlaybackController.this);
                                if (PlaybackController.this.textureView != null) {
                                    PlaybackController.this.textureView.setSurfaceTextureListener(surfaceHandler);
                                }
                            }
                        }
                    });
                    this.layout.requestLayout();
                }
            } catch (Exception e) {
                AppUtils.logException(CameraSessionController.instance.context, "FFmpegMediaPlayer", e.getMessage());
            }
        }
    }

    public final boolean isMjpeg() {
        return getMjpegSource() != null;
    }

    public boolean isIjk() {
        return getIjkSource() != null;
    }

    /**
     * The layout's context is cast to Activity, so layouts built with any other context type throw
     * here.
     */
    public final Activity getActivity() {
        View layout = this.layout;
        if (layout == null) {
            return null;
        }
        if (layout != null) {
            return (Activity) layout.getContext();
        }
        return null;
    }

    /**
     * Returns 100 whenever the player is missing or not yet prepared, and the player's value
     * otherwise.
     */
    public long getDuration() {
        if (this.player == null || !EnumSet.of(PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE).contains(this.state)) {
            return 100;
        }
        return this.player.getDuration();
    }

    /**
     * Returns 0 outside the prepared states, which makes fitVideoToLayout and the frame timer skip
     * their work.
     */
    public static int videoWidth(PlaybackController controller) {
        return (controller.player == null || !EnumSet.of(PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE, PlayerState.PAUSED).contains(controller.state)) ? 0 : controller.player.getVideoWidth();
    }

    public static int videoHeight(PlaybackController controller) {
        return (controller.player == null || !EnumSet.of(PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETE, PlayerState.PAUSED).contains(controller.state)) ? 0 : controller.player.getVideoHeight();
    }

    /**
     * True only after markPlaying; player start alone does not change the state.
     */
    public boolean isPlaying() {
        return this.state == PlayerState.PLAYING;
    }

    /**
     * Shown only for MJPEG sources with a frameFormat. For unlocked sources each frame pushes the
     * 2 s hide deadline back, so frames every 500 ms keep playback going and a 2 s gap stops it.
     */
    public final void showFrame(Bitmap frame) {
        MjpegSource mjSource = getMjpegSource();
        if (mjSource != null && mjSource.frameFormat != null) {
            this.imageView.setImageBitmap(frame);
            markPlaying();
            if (!isLocked()) {
                this.uiHandler.removeCallbacks(this.hideFrameTask);
                this.uiHandler.postDelayed(this.hideFrameTask, 2000);
            }
        }
    }

    /**
     * STOPPED and PREPARING are not in the allowed set, so seeks then return false without
     * touching the player.
     */
    public boolean seekTo(long milliseconds) {
        if (this.player == null || !EnumSet.of(PlayerState.PREPARED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETE).contains(this.state)) {
            return false;
        }
        this.player.seekTo(milliseconds);
        return true;
    }

    /**
     * Repeated calls return false once STOPPED. It cancels the pending frame gap check for
     * unlocked sources, cancels the MJPEG fetch, releases everything, and only then sets STOPPED
     * over the IDLE that release leaves.
     */
    public boolean stop() {
        boolean result = false;
        if (this.state != PlayerState.STOPPED) {
            boolean locked = isLocked();
            boolean mjpeg = isMjpeg();
            if (!locked) {
                this.uiHandler.removeCallbacks(this.hideFrameTask);
            }
            if (mjpeg) {
                cancelFetch();
            }
            release();
            this.state = PlayerState.STOPPED;
            result = true;
        }
        return result;
    }

    /**
     * Starts the player when one exists, then for MJPEG sources starts fetching frames. Locked
     * sources run their own MjpegTask; unlocked ones register with the shared TimelineMediaManager
     * and restart its image task.
     */
    public final void startPlayback() {
        if (this.player != null) {
            this.player.start();
        }
        if (isMjpeg()) {
            MjpegSource mjSource = getMjpegSource();
            if (isLocked()) {
                // The fetch URL joins the stream URL, the access token, a slash and the camera
                // hash; frameFormat must be non-null.
                String frameUrl = mjSource.streamUrl + AppUtils.getAccessToken(CameraSessionController.instance.context) + "/" + mjSource.frameFormat.data.getCameraHash();
                this.fetchTask = new MjpegTask(this);
                this.fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{frameUrl});
                return;
            }
            TimelineMediaManager mm = CameraSessionController.instance.streamController;
            // The contains check keeps one registration per controller so frames are not delivered
            // twice.
            if (!mm.bitmapCallbacks.contains(this)) {
                mm.bitmapCallbacks.add(this);
            }
            // Replace any image request still in flight with one for this session
            AsyncTask previousTask = mm.fetchTask;
            if (previousTask != null) {
                previousTask.cancel(true);
                mm.fetchTask = null;
            }
            mm.fetchTask = new ImageUrlTask(mm, mjSource.sessionToken);
            mm.fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    /**
     * Locked sources cancel their own task. Unlocked ones only unregister from the shared manager
     * and leave its task running for other callbacks.
     */
    public final void cancelFetch() {
        if (isLocked()) {
            if (this.fetchTask != null) {
                this.fetchTask.cancel(true);
                this.fetchTask = null;
                return;
            }
            return;
        }
        TimelineMediaManager mm = CameraSessionController.instance.streamController;
        if (mm.bitmapCallbacks.contains(this)) {
            mm.bitmapCallbacks.remove(this);
        }
    }

    /**
     * On failure the localized result name becomes both title and description of the error map,
     * and it is sent only when a timeline listener is still set.
     */
    @Override
    public void onBitmapLoaded(Bitmap frame, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            showFrame(frame);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Title", result.getLocalizedName(getActivity()));
        map.put("Description", result.getLocalizedName(getActivity()));
        if (this.timelineListener != null) {
            ((VideoPlaybackState) this.timelineListener).onPlaybackError(map);
        }
    }

    /**
     * Runs only on the first transition into PLAYING. It requires a bound TextureView and a
     * source, and posts a one-time update that sizes the views, shows controls and tells the
     * timeline that video is playing.
     */
    public final void markPlaying() {
        if (this.state != PlayerState.PLAYING) {
            // Unlocked video sources skip ahead to bufferCount milliseconds; for example a
            // bufferCount of 3000 seeks to 3000. The seek only happens in a prepared state, as
            // when called from onPrepared.
            if (!this.source.locked) {
                OptionedSource sxSource = getIjkSource();
                if (sxSource != null) {
                    seekTo((long) sxSource.bufferCount);
                }
            }
            this.frameUpdate = new Runnable() {

                public void run() {
                    if (PlaybackController.this.textureView != null) {
                        // The size is read when the runnable runs, after prepare, so
                        // fitVideoToLayout gets real dimensions.
                        final int wp = PlaybackController.videoWidth(PlaybackController.this);
                        final int hp = PlaybackController.videoHeight(PlaybackController.this);
                        PlaybackController.this.textureView.post(new Runnable() {
                            public void run() {
                                // Controls are shown unless the source is locked and uses the
                                // player. The state is normally PLAYING by now, because it is set
                                // right after posting.
                                if (PlaybackController.this.layout != null && !EnumSet.of(PlayerState.PREPARING, PlayerState.PREPARED).contains(PlaybackController.this.state) && (!PlaybackController.this.source.locked || !PlaybackController.this.isIjk())) {
                                    PlaybackController.this.layout.showControlsAutoHide();
                                }
                                PlaybackController.fitVideoToLayout(PlaybackController.this, PlaybackController.this.layout, wp, hp, new View[]{PlaybackController.this.textureView, PlaybackController.this.imageView});
                                if (PlaybackController.this.timelineListener != null) {
                                    TimelineState timelineState = (VideoPlaybackState) PlaybackController.this.timelineListener;
                                    timelineState.controller.startState(TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_PLAYING, null);
                                }
                            }
                        });
                    }
                    // Removes the blackout, then clears frameUpdate so bindLayout does not try to
                    // remove a finished runnable.
                    PlaybackController.this.applyState(PlaybackController.this.source, false);
                    PlaybackController.this.frameUpdate = null;
                }
            };
            this.textureView.postDelayed(this.frameUpdate, 0);
            // Set before the posted update runs, so isPlaying is already true and a second call
            // does nothing.
            this.state = PlayerState.PLAYING;
        }
    }

    /**
     * Fisheye sources only: after 100 ms a Timer is created, unless one exists or timerRunning is
     * set. It copies the TextureView's frame into an RGBA buffer every 100 ms and posts it to the
     * GL view; the Timer runs on its own background thread.
     */
    public final void startUpdateTimer() {
        if (getFisheyeSource() != null) {
            this.handler = new Handler();
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (!PlaybackController.this.timerRunning) {
                        if (PlaybackController.this.updateTimer == null) {
                            PlaybackController.this.updateTimer = new Timer();
                            // Copy the rendered video frame to the GL view every 100 ms
                            PlaybackController.this.updateTimer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if (PlaybackController.this.textureView != null && PlaybackController.this.renderBuffers.surfaceTexture != null) {
                                        try {
                                            // The bitmap is made once and kept in renderBuffers,
                                            // fitted to the TextureView by width for landscape
                                            // video and by height otherwise.
                                            if (PlaybackController.this.renderBuffers.frameBitmap == null) {
                                                int maxWidth = PlaybackController.this.textureView.getWidth();
                                                int maxHeight = PlaybackController.this.textureView.getHeight();
                                                int vWidth = PlaybackController.videoWidth(PlaybackController.this);
                                                int vHeight = PlaybackController.videoHeight(PlaybackController.this);
                                                int bWidth = vWidth;
                                                int bHeight = vHeight;
                                                float scale;
                                                // Example: a 1080x1920 view and a 1920x1080 video
                                                // give scale 0.5625 and a 1080x607 frame; the next
                                                // lines round down to multiples of 4, giving
                                                // 1080x604.
                                                if (vWidth > vHeight) {
                                                    scale = ((float) maxWidth) / ((float) vWidth);
                                                    bWidth = (int) (((float) vWidth) * scale);
                                                    bHeight = (int) (((float) vHeight) * scale);
                                                } else {
                                                    scale = ((float) maxHeight) / ((float) vHeight);
                                                    bHeight = (int) (((float) vHeight) * scale);
                                                    bWidth = (int) (((float) vWidth) * scale);
                                                }
                                                // Integer division truncates before Math.round, so
                                                // each side drops to the multiple of 4 at or below
                                                // it.
                                                int bWidth2 = Math.round(bWidth / 4) * 4;
                                                int bHeight2 = Math.round(bHeight / 4) * 4;
                                                // Before prepare the video size is 0, so no bitmap
                                                // is made and the next tick tries again.
                                                if (bWidth2 > 0 && bHeight2 > 0) {
                                                    PlaybackController.this.renderBuffers.frameBitmap = Bitmap.createBitmap(bWidth2, bHeight2, Bitmap.Config.ARGB_8888);
                                                }
                                            }
                                            // Copies only when the TextureView has a surface;
                                            // getBitmap draws into the existing bitmap without
                                            // allocating.
                                            if (PlaybackController.this.renderBuffers.frameBitmap != null && PlaybackController.this.textureView.isAvailable()) {
                                                PlaybackController.this.textureView.getBitmap(PlaybackController.this.renderBuffers.frameBitmap);
                                                VideoRenderedImageData data = new VideoRenderedImageData();
                                                data.width = PlaybackController.this.renderBuffers.frameBitmap.getWidth();
                                                data.height = PlaybackController.this.renderBuffers.frameBitmap.getHeight();
                                                // The byte array is the one shared in renderBuffers
                                                // and is overwritten on the next tick.
                                                data.data = PlaybackController.toRgbaBytes(PlaybackController.this, PlaybackController.this.renderBuffers.frameBitmap);
                                                data.dataSize = data.data.length;
                                                data.type = 1;
                                                data.width = Math.round(data.width / 4) * 4;
                                                data.height = Math.round(data.height / 4) * 4;
                                                if (PlaybackController.this.glView != null) {
                                                    // FrameMetadataSync is posted so the frame data
                                                    // reaches the GL view on its own thread.
                                                    PlaybackController.this.glView.post(new FrameMetadataSync(PlaybackController.this, data));
                                                }
                                            }
                                        } catch (Exception e) {
                                            AppUtils.logException(CameraSessionController.instance.context, "FFmpegMediaPlayer", e.getMessage());
                                        }
                                    }
                                }
                            }, 0, 100);
                        }
                        PlaybackController.this.timerRunning = true;
                    }
                    // Cleared so stopUpdateTimer does not act on a handler whose task has already
                    // run.
                    PlaybackController.this.handler = null;
                }
            }, 100);
        }
    }

    /**
     * Cancels a running Timer and resets timerRunning so the next startUpdateTimer can schedule a
     * new one; a pending delayed start is dropped with its handler.
     */
    public final void stopUpdateTimer() {
        if (this.timerRunning) {
            if (this.updateTimer != null) {
                this.updateTimer.cancel();
                this.updateTimer = null;
            }
            this.timerRunning = false;
        }
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler = null;
        }
    }

    /**
     * Does nothing once release has cleared the listener. With a current TimelineFragment it
     * refreshes playback there; otherwise it switches the timeline to the video stop state.
     */
    public final void stopTimelinePlayback() {
        if (this.timelineListener != null) {
            TimelineState timelineState = (VideoPlaybackState) this.timelineListener;
            if (TimelineFragment.current != null) {
                TimelineFragment.current.refreshPlayback(false, true);
            } else {
                timelineState.controller.startState(TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_STOP, null);
            }
        }
    }

    /**
     * Reuses the int and byte arrays in renderBuffers while the pixel count is unchanged and
     * reallocates them when it changes. Each ARGB pixel becomes four bytes R, G, B, A, so
     * 0xFF336699 gives 0x33, 0x66, 0x99, 0xFF.
     */
    public static byte[] toRgbaBytes(PlaybackController controller, Bitmap bitmap) {
        int pixelCount = bitmap.getWidth() * bitmap.getHeight();
        int byteCount = pixelCount * 4;
        if (controller.renderBuffers.rgbaBytes == null || controller.renderBuffers.rgbaBytes.length != byteCount) {
            controller.renderBuffers.rgbaBytes = new byte[byteCount];
        }
        if (controller.renderBuffers.pixels == null || controller.renderBuffers.pixels.length != pixelCount) {
            controller.renderBuffers.pixels = new int[pixelCount];
        }
        bitmap.getPixels(controller.renderBuffers.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixelCount; i++) {
            int pixel = controller.renderBuffers.pixels[i];
            byte r = (byte) Color.red(pixel);
            byte g = (byte) Color.green(pixel);
            byte b = (byte) Color.blue(pixel);
            controller.renderBuffers.rgbaBytes[i * 4] = r;
            byte[] bArr = controller.renderBuffers.rgbaBytes;
            int i2 = i * 4;
            bArr[i2 + 1] = g;
            bArr[i2 + 2] = b;
            // Alpha is written as -1, which is 0xFF, so every pixel is fully opaque.
            bArr[i2 + 3] = (byte) -1;
        }
        return controller.renderBuffers.rgbaBytes;
    }
}
