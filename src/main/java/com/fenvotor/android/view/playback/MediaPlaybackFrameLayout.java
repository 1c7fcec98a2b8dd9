/*
 * Lays an inflated control overlay over video content: play/pause, seek bar, time labels,
 * fullscreen, lock, pan-tilt-zoom buttons and a low-bandwidth banner. It also turns touch, key and
 * trackball input into playback, seek, pan-tilt and digital zoom actions. Nothing works until
 * setMediaPlayerControl stores a control, which every use here casts to TimelineFragment, and
 * inflates the overlay once. showControls and hideControls drive an inner Handler: message 1 hides
 * the overlay after a timeout, and message 2 runs updateProgress about once a second while playing
 * and not seeking. Pinch and scroll accumulate scaleFactor and pan that applyZoom clamps and hands
 * to ZoomListeners, while flings and button taps become PtzCommands offered to PtzListeners. The
 * lock state, derived from the render buffers and allowLock, gates zoom buttons, pan-tilt handling
 * and pager swiping.
 */
package com.fenvotor.android.view.playback;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.log.core.track.LogTracker;
import app.media.playback.PlaybackController;
import app.camera.config.CameraSessionController;
import app.main.core.model.PtzCommand;
import app.view.ids.Drawables;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.event.model.EventListStore;
import app.playback.timeline.MediaLayoutVisibilityRunnable;
import app.playback.timeline.TimelineFragment;
import app.util.Preferences;
import app.util.AppUtils;
import app.ui.playback.controls.HideButtonListener;
import app.ui.playback.controls.LockButtonListener;
import app.ui.playback.controls.LowBandwidthInfoListener;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.timeline.TimelineView;
import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.widget.IconButton;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import app.camera.config.UserRole;

/**
 * Acts as its own scale, gesture and double-tap listener, so the detectors created in the
 * constructor call straight back into onScale, onScroll, onFling, onSingleTapUp and onDoubleTap on
 * this instance.
 */
public class MediaPlaybackFrameLayout extends FrameLayout
        implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Used as the tag for the LogTracker entries written by the gesture callbacks.
     */
    public static final String TAG = MediaPlaybackFrameLayout.class.getName();
    /**
     * Pause button
     */
    public View pauseButton;
    /**
     * Full Screen Button
     */
    public View fullscreenButton;
    /**
     * Looked up from the inflated overlay; updateLockButton swaps its image between lock and
     * unlock drawables, and updateVisibility and setControlsAllowed set its visibility from
     * allowLock.
     */
    public View lockButton;
    public View mediaControlBar;
    /**
     * Inflated by the first setMediaPlayerControl call with a non-null control; while it is
     * non-null, later calls skip inflation, and updatePlayPauseIcon does nothing until it exists.
     */
    public View controlView = null;
    public Context context;
    /**
     * Set to this view in the constructor, so the overlay becomes one of this layout's own
     * children; showControls and hideControls return early if it is null.
     */
    public ViewGroup parentLayout;
    public IconButton lowBandwidthCloseButton;
    public IconButton lowBandwidthMoreInfoButton;
    /**
     * Typed as the empty PlaybackControl interface, but every use in this class casts it to
     * TimelineFragment, so the object passed to setMediaPlayerControl must be one. While it is
     * null, most methods return early.
     */
    public PlaybackControl playbackControl;
    /**
     * Set to true only by showControls, after some control proved available with a positive
     * timeout; hideControls clears it, and onSingleTapUp reads it to choose between hiding and
     * showing.
     */
    public boolean isControlsShown;
    /**
     * True while the user drags the seek bar. During that time updateProgress returns 0 without
     * reading the player, and the handler's progress loop stops reposting itself.
     */
    public boolean isSeeking;
    public RelativeLayout lowBandwidthBanner;
    public RelativeLayout controlOverlay;
    public SeekBar progressBar;
    public TextView totalTimeText;
    public TextView currentTimeText;
    /**
     * Shared buffer behind formatter; formatTime clears it before each format call, so successive
     * calls do not accumulate text.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public RelativeLayout ptzButtonLayout = null;
    public ImageButton ptzGoHomeButton = null;
    public ImageButton ptzSetHomeButton = null;
    public ImageView ptzIndicatorTop = null;
    public ImageView ptzIndicatorBottom = null;
    public ImageView ptzIndicatorLeft = null;
    public ImageView ptzIndicatorRight = null;
    public RelativeLayout ptzTopButton = null;
    public RelativeLayout ptzBottomButton = null;
    public RelativeLayout ptzLeftButton = null;
    public RelativeLayout ptzRightButton = null;
    public Button ptzZoomInButton = null;
    public Button ptzZoomOutButton = null;
    /**
     * Fade-in animations for the direction indicators, created lazily in handlePtzCommand and
     * reused after that.
     */
    public AlphaAnimation topButtonFade = null;
    public AlphaAnimation topButtonFadeOut = null;
    /**
     * Pulse animation sets built by createIndicatorAnimationSet the first time showControls runs
     * on an enabled view; the right-hand set is also used for both zoom buttons.
     */
    public AnimationSet topIndicatorAnimSet = null;
    public AlphaAnimation bottomButtonFade = null;
    public AlphaAnimation bottomButtonFadeOut = null;
    public AnimationSet bottomIndicatorAnimSet = null;
    public AlphaAnimation leftButtonFade = null;
    public AlphaAnimation leftButtonFadeOut = null;
    public AnimationSet leftIndicatorAnimSet = null;
    public AlphaAnimation rightButtonFade = null;
    public AlphaAnimation rightButtonFadeOut = null;
    public AnimationSet rightIndicatorAnimSet = null;
    /**
     * Horizontal distance of the latest scroll event. When the scaled pan reaches the right edge,
     * applyZoom uses its sign to decide whether pager swiping is re-enabled.
     */
    public float lastScrollDistanceX = 0;
    /**
     * Accumulated scroll distance while zoomed in, kept at zero or more by applyZoom; a double tap
     * that resets the scale to 1 leaves it unchanged.
     */
    public float panX;
    public float panY;
    /**
     * isLockEnabled treats a false value the same as a locked page, and updateVisibility shows the
     * lock button only when it is true. setAllowLock, setAllowLockWithPtzCamera and
     * setControlsAllowed all write it.
     */
    public boolean allowLock = false;
    
    /**
     * Created with the view, so messages can be posted before the overlay exists; handleMessage
     * ignores them until playbackControl is set.
     */
    public Handler handler = new PlaybackHandler( this );
    
    /**
     * Reaches the layout through a weak reference, so pending delayed messages do not keep a
     * detached layout reachable. Message 1 hides the controls; message 2 refreshes progress and
     * reposts itself.
     */
    public static class PlaybackHandler extends Handler {

        public final WeakReference<MediaPlaybackFrameLayout> layoutRef;

        public PlaybackHandler( MediaPlaybackFrameLayout layout ) {
            this.layoutRef = new WeakReference<>( layout );
        }

        @Override
        public void handleMessage( Message msg ) {
            // Drops the message if the layout was collected or has no control, which also ends the
            // progress loop for that layout.
            MediaPlaybackFrameLayout layout = layoutRef.get();
            if( layout == null || layout.playbackControl == null )
                return;

            long pos;
            switch( msg.what ) {
                // Posted by showControls with its timeout as the delay; showControls removes
                // pending copies before reposting, so only the latest timeout takes effect.
                case 1:
                    layout.hideControls();
                    break;
                case 2:
                    pos = layout.updateProgress();
                    // Reposts only while playing and not seeking, so the loop stops on pause or
                    // during a drag; onStopTrackingTouch, showControls and hideControls start it
                    // again.
                    if( !layout.isSeeking && ((TimelineFragment) layout.playbackControl).isPlaying() ) {
                        msg = obtainMessage( 2 );
                        // Aligns the next update with the next whole second of media time: for pos
                        // 12345 ms the delay is 1000 - 345 = 655 ms. When updateProgress returns
                        // 0, the delay is a full 1000 ms.
                        sendMessageDelayed( msg, 1000 - (pos % 1000) );
                    }
                    break;
            }
        }
    }

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Cumulative pinch zoom. onScale multiplies it, onDoubleTap resets it to 1, and applyZoom
     * keeps it between 1 and maxScaleFactor. onFling acts only at 1 or below; onScroll pans only
     * above 1.
     */
    public float scaleFactor = 1f;
    public float maxScaleFactor = 5.0f;
    /**
     * Backed by a HashSet, so a listener added twice is notified once, and notification order is
     * unspecified.
     */
    public HashSet<ZoomListener> zoomListeners = new HashSet<ZoomListener>();
    public HashSet<PtzListener> ptzListeners = new HashSet<PtzListener>();
    public boolean lockRequested = false;
    public CCViewPager viewPager;
    /** Allow the controls to be hidden/shown */
    public boolean controlsAllowed = true;
    /**
     * Created lazily by getOrCreateGlSurface and returned again by later calls.
     */
    public DemoGLSurfaceView glSurfaceView = null;
    /*
     * Pause Button on click listener
     */
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            togglePlayPause();
            // Restarts the six-second auto-hide timer, so the controls stay visible after the tap.
            showControlsAutoHide();
        }
    };
    /**
     * Full Screen Button OnClick Listener
     */
    public View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the fragment's fullscreen flag flips here; showControls, reached through
            // showControlsAutoHide, swaps the zoom-in and zoom-out drawable.
            if (playbackControl != null) {
                ((TimelineFragment)playbackControl).setFullscreen( !( ( (TimelineFragment) playbackControl ).isFullscreen() ) );
            }
            showControlsAutoHide();
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch( SeekBar bar ) {
            // Called before isSeeking is set, because updateProgress (run inside showControls)
            // returns early while seeking. The long timeout keeps the controls up while seeking.
            showControls( 3600000 );
            isSeeking = true;
        }
        @Override
        public void onProgressChanged( SeekBar bar, int progress, boolean fromuser ) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first so that updateProgress below stops returning early and reads the
            // player again.
            isSeeking = false;
            // Maps the bar's 0..1000 scale back to milliseconds: a 120000 ms duration at progress
            // 250 gives 120000 * 250 / 1000 = 30000 ms. Multiplying before dividing keeps
            // precision in long arithmetic.
            long pos = ((TimelineFragment) playbackControl).getMediaDuration() * bar.getProgress() / 1000L;
            TimelineFragment timelineFragment = ((TimelineFragment) playbackControl);
            if ((timelineFragment != null) && (timelineFragment.mediaManager != null)) {
                // Seeks only on an unlocked IJK-backed player; otherwise the bar moves but the
                // player keeps its position.
                if(timelineFragment.mediaManager.player!=null &&
                        timelineFragment.mediaManager.player.isIjk()
                        && (!timelineFragment.mediaManager.player.isLocked())) {
                    timelineFragment.mediaManager.player.seekTo(pos);
                }
            }
            // Display the seek time
            if(currentTimeText != null)
                currentTimeText.setText(formatTime((int) pos));
            updateProgress();
            updatePlayPauseIcon();
            showControlsAutoHide();
            // Restarts the handler's once-a-second progress loop, which stopped reposting while
            // isSeeking was true.
            handler.sendEmptyMessage(2);
        }
    };
    public View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped view's id to a command; any other id leaves it null, and nothing is
            // sent.
            PtzCommand ptzCommand = null;
            if (v.getId() == ViewIds.ptz_button_bottom) {
                ptzCommand = PtzCommand.DOWN;
            } else if (v.getId() == ViewIds.ptz_button_left) {
                ptzCommand = PtzCommand.LEFT;
            } else if (v.getId() == ViewIds.ptz_button_right) {
                ptzCommand = PtzCommand.RIGHT;
            } else if (v.getId() == ViewIds.ptz_button_top) {
                ptzCommand = PtzCommand.UP;
            } else if (v.getId() == ViewIds.ptz_button_in) {
                ptzCommand = PtzCommand.IN;
            } else if (v.getId() == ViewIds.ptz_button_out) {
                ptzCommand = PtzCommand.OUT;
            } else if (v.getId() == ViewIds.ptz_go_to_home_button) {
                ptzCommand = PtzCommand.HOME;
            } else if (v.getId() == ViewIds.ptz_set_home_button) {
                // Asks every listener whether setting the home position is active
                boolean homeSetActive = false;
                for (PtzListener listener : ptzListeners) {
                    homeSetActive |= listener.isHomeSetActive();
                }
                // If any listener reports home setting active, the set-home button is disabled and
                // dimmed and no command is sent. Otherwise ptzCommand stays null, so this tap
                // dispatches nothing.
                if (homeSetActive) {
                    if (ptzSetHomeButton != null) {
                        ptzSetHomeButton.setEnabled(false);
                        ptzSetHomeButton.setAlpha(0.50f);
                    }
                    return;
                }
            }
            if (ptzCommand != null) {
                handlePtzCommand(ptzCommand);
            }
        }
    };

    /**
     * Two-argument constructor, the form used when the view is inflated from XML.
     */
    public MediaPlaybackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        this.gestureDetector = new GestureDetector(this.getContext(), this);
        this.gestureDetector.setOnDoubleTapListener(this);
        // Makes the overlay a child of this view when setMediaPlayerControl adds it.
        this.parentLayout = this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a playback control, every key event is consumed, and none reaches the children
        // or the default handling.
        if( this.playbackControl == null ) {
            return true;
        }

        int keyCode = event.getKeyCode();
        Log.e("onScale=>","enter6=>"+keyCode);
        // True only for the first down event of a press, so a held key or the matching up event
        // cannot toggle a second time.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        // Headset hook, play/pause and space toggle playback; down and up events are both
        // consumed, so nothing else reacts to them.
        if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                this.togglePlayPause();
                this.showControlsAutoHide();
                if (this.pauseButton != null) {
                    this.pauseButton.requestFocus();
                }
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ) {
            // Starts the player only when the fragment reports that it is not playing, and sets
            // the controller's state to PLAYING right after startPlayback.
            if (uniqueDown && !((TimelineFragment)playbackControl).isPlaying()) {
                PlaybackController controller = ((TimelineFragment) this.playbackControl).mediaManager.player;
                if (controller != null) {
                    if (controller.state != PlaybackController.PlayerState.PLAYING) {
                        controller.startPlayback();
                        controller.state = PlaybackController.PlayerState.PLAYING;
                    }
                }
                this.updatePlayPauseIcon();
                this.showControlsAutoHide();
            }

            return true;
        } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP
                && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Volume keys pass to the default handling without showing the controls.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                    && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                    && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                // Back and menu hide the controls on the first down and are consumed. Any other
                // key shows the controls for six seconds and is then dispatched normally.
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                    this.showControlsAutoHide();
                    return super.dispatchKeyEvent(event);
                } else {
                    if (uniqueDown) {
                        this.hideControls();
                    }

                    return true;
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            // Stop and pause keys pause only when something is playing, and are consumed either
            // way.
            if (uniqueDown && ((TimelineFragment)playbackControl).isPlaying()) {
                ((TimelineFragment)playbackControl).pausePlayback();
                this.updatePlayPauseIcon();
                this.showControlsAutoHide();
            }

            return true;
        }
    }

    /**
     * Updates visibility of controls
     * @return true if any control is available
     */
    public final boolean updateVisibility() {
        boolean disableControls = false;
        boolean enablePlayPause = false;
        boolean enableSeek = false;
        boolean enableMediaFullScreenButton = false;
        boolean enableOverlay = false;
        boolean enablePtz = false;
        boolean enableZoom = false;
        boolean enableLock = false;

        // Play Pause Button
        if( this.isEnabled() && this.playbackControl != null && ((TimelineFragment) this.playbackControl).isPlayPauseAvailable()) {
            enablePlayPause = true;
        }
        // Now Enables the seek bar
        if( this.isEnabled() && this.playbackControl != null && ((TimelineFragment) this.playbackControl).isSeekAvailable() ) {
            enableSeek = true;
        } 
        if( this.isEnabled() && (this.playbackControl != null) && 
                        ((((TimelineFragment)this.playbackControl).fullscreenContainer != null) ||
                        ((TimelineFragment)this.playbackControl).fullscreenHost != null) ) {
            enableMediaFullScreenButton = true;
        }

        if (isIndicatorAvailable()) {
            enablePtz = true;
        }
        if (isZoomAvailable()) {
            enableZoom = true;
        }
        if (isOverlayAvailable()) {
            enableOverlay = true;
        }

        if (allowLock) {
            enableLock = true;
        }

        // Control Menu Bar
        if( this.mediaControlBar != null ) {
            // The bar is made visible here in every case; showControls sets it back to GONE when
            // no control is available or the timeout is not positive.
            this.mediaControlBar.setVisibility(View.VISIBLE);
        }
        // Play pause button
        if( this.pauseButton != null ) {
            this.pauseButton.setClickable(enablePlayPause);
            this.pauseButton.setVisibility(enablePlayPause ? View.VISIBLE : View.INVISIBLE);
        }
        // Full Screen Button
        if( this.fullscreenButton != null ) {
            this.fullscreenButton.setClickable(enableMediaFullScreenButton);
            this.fullscreenButton.setVisibility(enableMediaFullScreenButton ? VISIBLE : INVISIBLE);
        }
        // Progress bar
        if( this.progressBar != null ) {
            this.progressBar.setClickable(enableSeek);
            this.progressBar.setVisibility(enableSeek ? View.VISIBLE : View.INVISIBLE);
            if (this.totalTimeText != null) {
                this.totalTimeText.setVisibility(enableSeek ? View.VISIBLE : View.INVISIBLE);
            } if (this.currentTimeText != null) {
                this.currentTimeText.setVisibility(enableSeek ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (this.ptzButtonLayout != null) {
            this.ptzButtonLayout.setVisibility(enableOverlay ? View.VISIBLE : View.INVISIBLE);
            if (this.ptzTopButton != null) {
                this.ptzTopButton.setVisibility(enablePtz ? View.VISIBLE : View.INVISIBLE);
                this.ptzTopButton.setClickable(enablePtz);
            } if (this.ptzBottomButton != null) {
                this.ptzBottomButton.setVisibility(enablePtz ? View.VISIBLE : View.INVISIBLE);
                this.ptzBottomButton.setClickable(enablePtz);
            } if (this.ptzLeftButton != null) {
                this.ptzLeftButton.setVisibility(enablePtz ? View.VISIBLE : View.INVISIBLE);
                this.ptzLeftButton.setClickable(enablePtz);
            } if (this.ptzRightButton != null) {
                this.ptzRightButton.setVisibility(enablePtz ? View.VISIBLE : View.INVISIBLE);
                this.ptzRightButton.setClickable(enablePtz);
            } if (this.ptzZoomInButton != null) {
                // Zoom buttons are visible only when zoom is supported and isLockEnabled is true,
                // but they stay clickable whenever zoom is supported.
                this.ptzZoomInButton.setVisibility(enableZoom && isLockEnabled() ? View.VISIBLE : View.INVISIBLE);
                this.ptzZoomInButton.setClickable(enableZoom);
            } if (this.ptzZoomOutButton != null) {
                this.ptzZoomOutButton.setVisibility(enableZoom && isLockEnabled() ? View.VISIBLE : View.INVISIBLE);
                this.ptzZoomOutButton.setClickable(enableZoom);
            } if(this.ptzGoHomeButton != null) {
                // Home buttons use GONE rather than INVISIBLE, so they give up their layout space
                // when pan-tilt is unavailable.
                this.ptzGoHomeButton.setVisibility(enablePtz ? View.VISIBLE : View.GONE);
                this.ptzGoHomeButton.setClickable(enablePtz);
            }
            if(this.ptzSetHomeButton != null) {
                this.ptzSetHomeButton.setVisibility(enablePtz ? View.VISIBLE : View.GONE);
                this.ptzSetHomeButton.setClickable(enablePtz);
            }
        }

        if (this.lockButton != null) {
            this.lockButton.setVisibility(enableLock ? View.VISIBLE : View.GONE);
        }

        // Whether any control is available
        if( !enablePlayPause && !enableSeek && !enableMediaFullScreenButton && !enableOverlay && !enableLock) {
            // The returned flag is true when at least one of play/pause, seek, fullscreen, overlay
            // or lock is enabled, and false when none is; showControls takes true as leave to show
            // the bar.
            disableControls = false;
        } else {
            disableControls = true;
        }

        return disableControls;
    }

    /**
     * Pauses through the fragment when it reports playing; otherwise starts the controller
     * directly unless its state already reads PLAYING. The icon is refreshed in both cases.
     */
    public void togglePlayPause() {
        if (this.playbackControl != null) {
            if (((TimelineFragment)this.playbackControl).isPlaying()) {
                ((TimelineFragment)this.playbackControl).pausePlayback();
            } else {
                PlaybackController controller = ((TimelineFragment) this.playbackControl).mediaManager.player;
                if (controller != null) {
                    if (controller.state != PlaybackController.PlayerState.PLAYING) {
                        controller.startPlayback();
                        controller.state = PlaybackController.PlayerState.PLAYING;
                    }
                }
            }

            this.updatePlayPauseIcon();
        }
    }

    /**
     * Every path reaches the final return true, whatever the render buffers and flags hold;
     * onScaleBegin ignores the result.
     */
    public boolean canLock() {
        if (this.playbackControl != null) {
            PlaybackController.RenderBuffers config = ((TimelineFragment) this.playbackControl).getRenderBuffers();
            if ((config != null) && lockRequested && !config.isPageLocked()) {
                boolean lockAllowed = allowLock;
            }
        }
        return true;
    }

    /**
     * Returns true when the page is locked or allowLock is false, and false when there is no
     * control or no render buffers. So allowLock false yields true even on an unlocked page.
     * Zoom-button display, pan-tilt commands and pager blocking all require true.
     */
    public boolean isLockEnabled() {
        if (this.playbackControl != null) {
            PlaybackController.RenderBuffers config = ((TimelineFragment) this.playbackControl).getRenderBuffers();
            if (config != null) {
                boolean result = config.isPageLocked() || !allowLock;
                Log.e("lockButton2=>", ""+config.isPageLocked()+"=>"+allowLock);
                return result;
            }
        }
        return false;
    }

    /**
     * Acts only when the requested state differs from the buffers' current page-lock flag, or when
     * reload is true. lockStatus counts lock-not-allowed as locked: lock false with allowLock
     * false still gives lockStatus true.
     */
    public void updateLockButton(boolean lock, boolean reload) {
        if (this.playbackControl != null) {
            PlaybackController.RenderBuffers config = ((TimelineFragment) this.playbackControl).getRenderBuffers();
            if ((config != null) && ((config.isPageLocked() != lock) || reload)) {
                boolean lockStatus = lock || !allowLock;
                ((ImageView) lockButton).setImageDrawable(getResources().getDrawable(lockStatus ? Drawables.ic_new_unlock_icon : Drawables.ic_new_lock_icon));
                if (playbackControl != null){
                    TimelineFragment timeline = ((TimelineFragment) this.playbackControl);
                    if (timeline != null){
                        Log.e("lockStatus=>", ""+lockStatus);
                        Log.e("lockStatus1=>", ""+lockStatus);
                        if(timeline.pagerLayout != null) {
                            // For users with viewer access, pager swiping is disabled while
                            // lockStatus is true; for all other users the pager stays enabled
                            // whatever the lock state.
                            if (timeline.getCameraSession().user.hasUserAccess(UserRole.VIEWER)) {
                                timeline.pagerLayout.setEnabled(!lockStatus);
                            } else {
                                timeline.pagerLayout.setEnabled(true);
                            }
                        }
                        if(timeline.mediaManager != null) {
                            if(timeline.mediaManager.player != null) {
                                // The player receives the derived lockStatus, not the raw lock
                                // argument.
                                timeline.mediaManager.player.setEnabledState(lockStatus);
                            }
                        }
                    }
                }
                Log.e("lockButton1=>", lock+"=>"+lockStatus);
                // Stores the raw lock argument, not lockStatus, under the page-lock preference
                // key.
                Preferences.putToFile(CameraSessionController.instance.context.getString(StringRes.key_page_lock), CameraSessionController.instance.context.getString(StringRes.key_page_lock_value), lock);
            }
        }
    }

    /**
     * Reads the player position and writes it into the fragment's playback position and timeline.
     * It then updates the seek bar and time labels and returns the position in milliseconds for
     * the handler's scheduling. It returns 0 without side effects when there is no control, a seek
     * is under way or seeking is unavailable.
     */
    public final long updateProgress() {
        Log.e("progress->", "hgh");
        if (this.playbackControl == null || this.isSeeking || !((TimelineFragment)this.playbackControl).isSeekAvailable()) {
            return 0;
        }
        TimelineFragment timelineFragment = (TimelineFragment) this.playbackControl;
        Log.e("currentLocation==>", "");
        long position;
        IjkMediaPlayer mediaPlayer;
        // Branches on the fragment's static liveSource. When it is null, positions are tracked in
        // segments and event completion is checked; otherwise the raw player position becomes
        // playbackPosition.
        if (TimelineFragment.liveSource == null) {
            if ((timelineFragment.mediaManager != null) && (timelineFragment.mediaManager.player != null) &&
                    timelineFragment.mediaManager.player.isIjk() &&
                    !timelineFragment.mediaManager.player.isLocked()) {

                PlaybackController player = timelineFragment.mediaManager.player;
                // A player in the ERROR state, or one without an IJK instance, reads as position
                // 0.
                if (player.state != PlaybackController.PlayerState.ERROR && (mediaPlayer = player.player) != null) {
                    position = mediaPlayer.getCurrentPosition();
                } else {
                    position = 0;
                }

                // A position of 0 after a segment has begun means playback restarted. The last
                // play date is taken from mediaManager.updatedAt, the timeline item and
                // clipPlaying are cleared, and refreshPlayback(false, false) reloads playback with
                // no bar update in this branch.
                if ((position == 0) && (timelineFragment.segmentStartPosition != 0)) {

                    Long lastUpdatedDateTime = timelineFragment.mediaManager.updatedAt.getTime();

                    timelineFragment.timelineState.setlastMediaPlayDate(lastUpdatedDateTime);
                    TimelineView.shouldRefresh = false;
                    if (timelineFragment.mediaManager != null) {
                        if (timelineFragment.mediaManager.playerConfig != null) {
                            timelineFragment.mediaManager.playerConfig.timelineItem = null;
                        }
                    }
                    timelineFragment.clipPlaying = false;
                    timelineFragment.refreshPlayback(false, false);
                } else {
                    long duration = timelineFragment.mediaManager.player.getDuration();
                    // A jump of more than 10 seconds starts a new segment
                    if (Math.abs(timelineFragment.lastPlayerPosition - position) / 1000 > 10) {
                        // The long division means a jump must reach 11 seconds to count: moving
                        // from 5000 to 15999 ms gives 10 and stays in the segment, while 5000 to
                        // 16000 gives 11 and starts a new one.
                        timelineFragment.segmentStartPosition = position;
                        timelineFragment.segmentStartProgress = timelineFragment.playbackPosition = (long) (timelineFragment.playbackPosition + 0.5);
                    } else {
                        // Inside a segment, the shown position is the segment's starting progress
                        // plus the time played since it began: start 20000, position 23000 and
                        // starting progress 60000 give 63000. With no segment start, the raw
                        // position is used.
                        long segmentStart = timelineFragment.segmentStartPosition;
                        long progress = position - segmentStart;
                        if (segmentStart != 0) {
                            timelineFragment.playbackPosition = timelineFragment.segmentStartProgress + progress;
                        } else {
                            timelineFragment.playbackPosition = position;
                        }
                    }
                    // Kept for the jump check on the next call.
                    timelineFragment.lastPlayerPosition = position;
                    if (TimelineFragment.timelineSyncEnabled) {
                        timelineFragment.updateTimelinePosition(timelineFragment.playbackPosition);
                    }
                    // Updates the fragment's playback layout from playbackPosition; when that
                    // layout is this view, the block after the branch overwrites the bar and
                    // labels with the raw position.
                    if (timelineFragment.getPlaybackLayout() != null) {
                        MediaPlaybackFrameLayout layout = timelineFragment.getPlaybackLayout();
                        long playbackPosition = timelineFragment.playbackPosition;
                        Log.e("progress1->", "jj");
                        if (layout.progressBar != null) {
                            if (duration > 0) {
                                // Scales to the bar's 0..1000 range: 30000 ms of a 120000 ms
                                // duration gives 250. A duration of 0 or less leaves the bar as it
                                // is, avoiding a division by zero.
                                layout.progressBar.setProgress((int) (playbackPosition * 1000 / duration));
                            }
                            layout.progressBar.setSecondaryProgress(0);
                            if (layout.totalTimeText != null) {
                                layout.totalTimeText.setText(layout.formatTime(duration));
                            }
                            if (layout.currentTimeText != null) {
                                layout.currentTimeText.setText(layout.formatTime(playbackPosition));
                            }
                        }
                    }

                    String mode = (String) timelineFragment.selectedCamera.data.values.get("record_mode");
                    long playedSeconds = position / 1000;
                    if ((timelineFragment.mediaManager.playerConfig != null) && (timelineFragment.mediaManager.playerConfig.timelineItem != null)
                            && (timelineFragment.mediaManager.playerConfig.timelineItem.event != null)) {
                        Log.e("eventPlayed=>", duration+"=>enter6=>"+mode+"=>"+
                                (playedSeconds >= timelineFragment.mediaManager.playerConfig.timelineItem.event.eventLength.intValue())+"=>"+playedSeconds+"=>"+timelineFragment.mediaManager.playerConfig.timelineItem.event.eventLength);
                        // In TRIGGERED record mode, compared ignoring case, reaching one second
                        // before the event length completes event playback. With an event length
                        // of 30, a position of 29400 ms gives 29 played seconds, which meets 30 -
                        // 1.
                        if (("TRIGGERED".equalsIgnoreCase(mode)) && (playedSeconds >= (timelineFragment.mediaManager.playerConfig.timelineItem.event.eventLength.intValue() - 1))) {
                            TimelineView.shouldRefresh = false;
                            Log.e("eventPlayed=>", "enter7");
                            timelineFragment.onEventPlaybackComplete();
                        }
                    }
                }
            } else {
                position = 0;
            }
        } else{
            if( (timelineFragment.mediaManager != null) &&
                    (timelineFragment.mediaManager.player != null) &&
                    (timelineFragment.mediaManager.player.isIjk()) &&
                    (!timelineFragment.mediaManager.player.isLocked()) ) {

                PlaybackController player = timelineFragment.mediaManager.player;
                if (player.state != PlaybackController.PlayerState.ERROR && (mediaPlayer = player.player) != null) {
                    position = mediaPlayer.getCurrentPosition();
                } else {
                    position = 0;
                }
                // In this branch the raw player position becomes playbackPosition, with no segment
                // handling.
                timelineFragment.playbackPosition = position;
            } else {
                position = 0;
            }
            long durationSeconds = ((timelineFragment.mediaManager != null) && (timelineFragment.mediaManager.player != null))
                    ? timelineFragment.mediaManager.player.getDuration() / 1000 : 0;
            if( TimelineFragment.timelineSyncEnabled )
                timelineFragment.updateTimelinePosition( timelineFragment.playbackPosition );
        }

        // Runs after both branches and uses the raw position against getMediaDuration, so in the
        // segmented branch this view's labels show player time rather than playbackPosition.
        long duration = timelineFragment.getMediaDuration();
        if( this.progressBar != null ) {
            if(duration > 0) {
                this.progressBar.setProgress((int) (1000 * position / duration));
            }
            this.progressBar.setSecondaryProgress( 0 );
        }
        if( this.totalTimeText != null )
            this.totalTimeText.setText( this.formatTime( duration) );
        if( this.currentTimeText != null )
            this.currentTimeText.setText( this.formatTime( position));
        return position;
    }

    /**
     * Stores the control, and the first time a non-null one arrives, inflates the overlay, binds
     * its views and listeners and attaches it to this layout. Later non-null calls only reload the
     * lock button from the render buffers. A null control is stored and then passed on to
     * hideControls.
     */
    public void setMediaPlayerControl(PlaybackControl player) {
        this.playbackControl = player;
        
        if( player != null ) {
            if(this.controlView == null) {
                FrameLayout.LayoutParams frameParams = null;
                LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the layout params come from frameParams when it is
                // added below.
                this.controlView = inflate.inflate(LayoutRes.media_controller, null);
                this.pauseButton = this.controlView.findViewById(ViewIds.pause);
                if( this.pauseButton != null ) {
                    this.pauseButton.requestFocus();
                    this.pauseButton.setOnClickListener(this.pauseClickListener);
                }

                this.mediaControlBar = this.controlView.findViewById(ViewIds.media_control_bar_layout);
                this.lockButton = this.controlView.findViewById(ViewIds.lockButton);
                if( this.lockButton != null ) {
                    this.lockButton.requestFocus();
                    this.lockButton.setOnClickListener(new LockButtonListener(this));
                }
                // Runs after lockButton is bound, because updateLockButton casts and uses it. With
                // lock false and no reload, it acts only when the buffers currently report a
                // locked page.
                if (this.playbackControl != null) {
                    if (((TimelineFragment)this.playbackControl).getRenderBuffers() != null) {
                        updateLockButton(false, false);
                    }
                }

                this.fullscreenButton = this.controlView.findViewById(ViewIds.fullscreen);
                if(this.fullscreenButton != null) {
                    this.fullscreenButton.requestFocus();
                    this.fullscreenButton.setOnClickListener(this.fullscreenClickListener);
                }

                this.progressBar = (SeekBar) this.controlView.findViewById(ViewIds.mediacontroller_progress);
                if( this.progressBar != null ) {
                    this.progressBar.setOnSeekBarChangeListener(seekBarListener);
                    // The bar uses a fixed 0..1000 scale; updateProgress and onStopTrackingTouch
                    // convert between it and milliseconds.
                    this.progressBar.setMax(1000);
                }

                this.totalTimeText = (TextView)this.controlView.findViewById(ViewIds.time);
                this.currentTimeText = (TextView)this.controlView.findViewById(ViewIds.time_current);
                this.formatBuilder = new StringBuilder();
                this.formatter = new Formatter( formatBuilder, Locale.getDefault() );

                this.ptzButtonLayout = (RelativeLayout) this.controlView.findViewById(ViewIds.ptz_button_layout);
                // The pan-tilt views and their listeners are bound only when the container exists
                // in the inflated layout.
                if (!(this.ptzButtonLayout == null)) {
                    this.ptzIndicatorTop = (ImageView) this.controlView.findViewById(ViewIds.ptz_indicator_top);
                    this.ptzIndicatorBottom = (ImageView) this.controlView.findViewById(ViewIds.ptz_indicator_bottom);
                    this.ptzIndicatorLeft = (ImageView) this.controlView.findViewById(ViewIds.ptz_indicator_left);
                    this.ptzIndicatorRight = (ImageView) this.controlView.findViewById(ViewIds.ptz_indicator_right);
                    this.ptzTopButton = (RelativeLayout) this.controlView.findViewById(ViewIds.ptz_button_top);
                    this.ptzBottomButton = (RelativeLayout) this.controlView.findViewById(ViewIds.ptz_button_bottom);
                    this.ptzLeftButton = (RelativeLayout) this.controlView.findViewById(ViewIds.ptz_button_left);
                    this.ptzRightButton = (RelativeLayout) this.controlView.findViewById(ViewIds.ptz_button_right);
                    this.ptzZoomInButton = (Button) this.controlView.findViewById(ViewIds.ptz_button_in);
                    this.ptzZoomOutButton = (Button) this.controlView.findViewById(ViewIds.ptz_button_out);
                    this.ptzTopButton.setOnClickListener( this.ptzClickListener );
                    this.ptzBottomButton.setOnClickListener( this.ptzClickListener );
                    this.ptzLeftButton.setOnClickListener( this.ptzClickListener );
                    this.ptzRightButton.setOnClickListener( this.ptzClickListener );
                    this.ptzZoomInButton.setOnClickListener( this.ptzClickListener );
                    this.ptzZoomOutButton.setOnClickListener( this.ptzClickListener );

                    this.ptzGoHomeButton = (ImageButton) controlView.findViewById(ViewIds.ptz_go_to_home_button);
                    this.ptzSetHomeButton = (ImageButton) controlView.findViewById(ViewIds.ptz_set_home_button);

                    if (this.ptzGoHomeButton != null) {
                        this.ptzGoHomeButton.setOnClickListener( this.ptzClickListener );
                    }
                    if (this.ptzSetHomeButton != null) {
                        this.ptzSetHomeButton.setOnClickListener( this.ptzClickListener );
                    }
                }

                // Low bandwidth banner
                this.lowBandwidthBanner = (RelativeLayout) this.controlView.findViewById(ViewIds.low_bandwidth_banner);
                if (!(this.lowBandwidthBanner == null)) {
                    if (this.playbackControl != null) {
                        TimelineFragment timelineFragment = (TimelineFragment) this.playbackControl;
                        if (timelineFragment.getPlaybackLayout() != null) {
                            // Posted to the fragment's playback layout, so it runs later from that
                            // view's message queue rather than during inflation.
                            timelineFragment.getPlaybackLayout().post(new MediaLayoutVisibilityRunnable(timelineFragment));
                        }
                    }

                    this.lowBandwidthCloseButton = (IconButton) controlView.findViewById(ViewIds.low_bandwidth_close_button);
                    this.lowBandwidthMoreInfoButton = (IconButton) controlView.findViewById(ViewIds.low_bandwidth_more_info_button);

                    if (this.lowBandwidthCloseButton != null) {
                        this.lowBandwidthCloseButton.setOnClickListener( new HideButtonListener(this) );
                    }
                    if (this.lowBandwidthMoreInfoButton != null) {
                        this.lowBandwidthMoreInfoButton.setOnClickListener( new LowBandwidthInfoListener(this) );
                    }
                }
                frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.CENTER_IN_PARENT);
                // Detaches the overlay from any earlier parent first, since addView throws when
                // the child already has one.
                if (this.controlView.getParent() != null)
                    ((ViewGroup) (this.controlView.getParent())).removeView(this.controlView);
                this.parentLayout.addView(this.controlView, frameParams);
                // Shows the controls
                this.showControls(0);
            }

            // Runs on every non-null call with reload true, bringing the icon, pager and player in
            // line with the buffers' current lock flag.
            if (this.playbackControl != null) {
                PlaybackController.RenderBuffers config = ((TimelineFragment) this.playbackControl).getRenderBuffers();
                if (config != null) {
                    updateLockButton(config.isPageLocked(), true);
                }
            }
        } else {
            this.hideControls();
        }
    }

    /**
     * Only when the controls are not yet shown: refreshes progress and visibility, and marks them
     * shown only if some control is available and the timeout is positive. Otherwise the bar is
     * hidden and the method returns before updating icons and indicators. A positive timeout also
     * schedules the controls to hide after that many milliseconds.
     */
    public final void showControls(int timeout) {
        if(this.playbackControl == null)
            return;
        if (timeout > 0) {
            // Removing pending hide messages first means only the newest timeout counts; a call
            // with 0 leaves any earlier scheduled hide in place.
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, timeout);
        }
        // The visibility pass runs only on the hidden-to-shown transition; when the controls are
        // already shown, the method skips ahead to icons and indicators.
        if(!this.isControlsShown && this.parentLayout!=null) {
            this.updateProgress();
            if( this.pauseButton != null )
                this.pauseButton.requestFocus();

            Log.e("disableControls=>",this.updateVisibility()+"=>"+timeout);
            // updateVisibility runs twice here, once for the log and once for the decision, and
            // both set the same visibility. Showing needs some control available and a positive
            // timeout, so showControls(0) and a view with no available control both reach the
            // early return.
            if ((this.updateVisibility()) && (timeout > 0)) {
                if (this.mediaControlBar != null)
                    this.mediaControlBar.setVisibility(View.VISIBLE);
                this.isControlsShown = true;
            }
            else {
                if (this.mediaControlBar != null)
                    this.mediaControlBar.setVisibility(View.GONE);
                // Disables the controls
                return;
            }
        }
        
        // Reached only when the controls were already shown or were just shown.
        this.updatePlayPauseIcon();

        if (this.controlView != null) {
            if (this.fullscreenButton != null && this.playbackControl != null) {
                // Picks the zoom-in drawable outside fullscreen and zoom-out inside it. The
                // drawable is replaced only if the matching string resource is non-empty, and in
                // the ImageView branch only if it names a known Iconify icon.
                boolean isImageView = this.fullscreenButton instanceof ImageView;
                ImageView fullscreenImage = (ImageView) this.fullscreenButton;
                if (!isImageView) {
                    if (!((TimelineFragment) this.playbackControl).isFullscreen()) {
                        String fullscreenImageIcon = getResources().getString(StringRes.FULLSCREEN_OPEN_IMAGE_ICON);
                        if (fullscreenImageIcon.length() > 0) {
                            int drawableId = AppUtils.getDrawableId(context, getResources(), fullscreenImageIcon);
                            fullscreenImage.setImageDrawable(getResources().getDrawable(Drawables.new_zoom_in));
                        }
                    } else {
                        String fullscreenImageIcon = getResources().getString(StringRes.FULLSCREEN_CLOSE_IMAGE_ICON);
                        if (fullscreenImageIcon.length() > 0) {
                            int drawableId = AppUtils.getDrawableId(context, getResources(), fullscreenImageIcon);
                            fullscreenImage.setImageDrawable(getResources().getDrawable(Drawables.new_zoom_out));
                        }
                    }
                }else{
                    if (!((TimelineFragment) this.playbackControl).isFullscreen()){
                        String fullscreenImageIcon = getResources().getString(StringRes.FULLSCREEN_OPEN_FA_ICON);
                        if(fullscreenImageIcon.length() > 0){
                            Icon icon = Iconify.findIconForKey(fullscreenImageIcon);
                            if(icon != null){
                                final IconDrawable iconDrawable = new IconDrawable(getContext(), icon).color(Color.WHITE);
                                fullscreenImage.setImageDrawable(getResources().getDrawable(Drawables.new_zoom_in));
                            }
                        }
                    }else{
                        String fullscreenImageIcon = getResources().getString(StringRes.FULLSCREEN_CLOSE_FA_ICON);
                        if(fullscreenImageIcon.length() > 0){
                            Icon icon = Iconify.findIconForKey(fullscreenImageIcon);
                            if(icon != null){
                                final IconDrawable iconDrawable = new IconDrawable(getContext(), icon).color(Color.WHITE);
                                fullscreenImage.setImageDrawable(getResources().getDrawable(Drawables.new_zoom_out));
                            }
                        }
                    }
                }
            }
        }

        // Only a disabled view is caught here, since a null control already returned at the top;
        // indicators and zoom buttons become transparent and stop animating.
        if (!this.isEnabled() || (this.playbackControl == null)) {
            if (this.ptzIndicatorBottom != null) {
                this.ptzIndicatorBottom.setAlpha(0);
                this.ptzIndicatorBottom.clearAnimation();
            } if (this.ptzIndicatorTop != null) {
                this.ptzIndicatorTop.setAlpha(0);
                this.ptzIndicatorTop.clearAnimation();
            } if (this.ptzIndicatorLeft != null) {
                this.ptzIndicatorLeft.setAlpha(0);
                this.ptzIndicatorLeft.clearAnimation();
            } if (this.ptzIndicatorRight != null) {
                this.ptzIndicatorRight.setAlpha(0);
                this.ptzIndicatorRight.clearAnimation();
            } if (this.ptzZoomInButton != null) {
                this.ptzZoomInButton.setAlpha(0);
                this.ptzZoomInButton.clearAnimation();
                this.ptzIndicatorRight.clearAnimation();
            } if (this.ptzZoomOutButton != null) {
                this.ptzZoomOutButton.setAlpha(0);
                this.ptzZoomOutButton.clearAnimation();
                this.ptzIndicatorRight.clearAnimation();
            }
        }
        else if (this.playbackControl != null) {
            // Each animation set is created once and reused on every later show.
            if (bottomIndicatorAnimSet == null) {
                bottomIndicatorAnimSet = createIndicatorAnimationSet();
            } if (topIndicatorAnimSet == null) {
                topIndicatorAnimSet = createIndicatorAnimationSet();
            } if (leftIndicatorAnimSet == null) {
                leftIndicatorAnimSet = createIndicatorAnimationSet();
            } if (rightIndicatorAnimSet == null) {
                rightIndicatorAnimSet = createIndicatorAnimationSet();
            }

            // With pan-tilt available, each direction indicator is made opaque and restarts its
            // fade-in, fade-out pulse.
            if (((TimelineFragment)this.playbackControl).isPanTiltAvailable()) {
                if (this.ptzIndicatorBottom != null) {
                    this.ptzIndicatorBottom.setAlpha(1);
                    this.ptzIndicatorBottom.clearAnimation();
                    this.ptzIndicatorBottom.startAnimation(bottomIndicatorAnimSet);
                } if (this.ptzIndicatorTop != null) {
                    this.ptzIndicatorTop.setAlpha(1);
                    this.ptzIndicatorTop.clearAnimation();
                    this.ptzIndicatorTop.startAnimation(topIndicatorAnimSet);
                } if (this.ptzIndicatorLeft != null) {
                    this.ptzIndicatorLeft.setAlpha(1);
                    this.ptzIndicatorLeft.clearAnimation();
                    this.ptzIndicatorLeft.startAnimation(leftIndicatorAnimSet);
                } if (this.ptzIndicatorRight != null) {
                    this.ptzIndicatorRight.setAlpha(1);
                    this.ptzIndicatorRight.clearAnimation();
                    this.ptzIndicatorRight.startAnimation(rightIndicatorAnimSet);
                }
            }
            // Zoom buttons pulse only when zoom is supported and isLockEnabled is true, matching
            // their visibility rule in updateVisibility.
            if (((TimelineFragment)this.playbackControl).isZoomSupported()) {
                if(isLockEnabled()) {
                    if (this.ptzZoomInButton != null) {
                        this.ptzZoomInButton.setAlpha(1);
                        this.ptzZoomInButton.clearAnimation();
                        this.ptzZoomInButton.startAnimation(rightIndicatorAnimSet);
                    }
                    if (this.ptzZoomOutButton != null) {
                        this.ptzZoomOutButton.setAlpha(1);
                        this.ptzZoomOutButton.clearAnimation();
                        this.ptzZoomOutButton.startAnimation(rightIndicatorAnimSet);
                    }
                }

            }
        }
        // Starts the handler's progress loop, which reposts itself while playing.
        this.handler.sendEmptyMessage(2);
    }

    /**
     * True when pan-tilt or zoom is available on an enabled view that has a control.
     */
    public boolean isOverlayAvailable() {
        return (isIndicatorAvailable() || isZoomAvailable());
    }

    public final boolean isIndicatorAvailable() {
        return (this.isEnabled() && (this.playbackControl != null) && ((TimelineFragment) this.playbackControl).isPanTiltAvailable());
    }

    public final boolean isZoomAvailable() {
        return (this.isEnabled() && (this.playbackControl != null) && ((TimelineFragment) this.playbackControl).isZoomSupported());
    }

    /**
     * A 300 ms alpha change from 0 to 1 or from 1 to 0; fillAfter keeps the final alpha after it
     * ends.
     */
    public final AlphaAnimation createFadeAnimation(boolean fadeIn) {
        AlphaAnimation buttonFade = new AlphaAnimation((fadeIn ? 0 : 1), (fadeIn ? 1 : 0) );
        buttonFade.setDuration(300);
        buttonFade.setFillAfter(true);
        return buttonFade;
    }

    /**
     * Builds a 3-second pulse: a fade in over 1.5 s, then a fade out over the next 1.5 s.
     */
    public final AnimationSet createIndicatorAnimationSet() {
        // Animation that fades in quickly and slows down
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1500);

        // Animation the speeds up and fades out quickly
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(1500);

        // Animation set animates in from transparent to opaque in 1.5 seconds,
        // and then back out to transparent again in 1.5 seconds
        AnimationSet animSet = new AnimationSet(false);
        // The set was built with shareInterpolator false, so each child keeps its own decelerate
        // or accelerate interpolator.
        animSet.addAnimation(fadeIn);
        animSet.addAnimation(fadeOut);
        // fillAfter leaves the view transparent at the end, so an indicator stays invisible until
        // its set is started again.
        animSet.setFillAfter(true);

        return animSet;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    /**
     * Hides the pause button and bar and clears isControlsShown; it does nothing when there is no
     * control or parent layout.
     */
    public void hideControls() {
        if(this.playbackControl == null || this.parentLayout == null)
           return;
       // Hides the buttons
        try {
            if(this.pauseButton!=null)
                this.pauseButton.setVisibility(View.GONE);
            if(this.mediaControlBar!=null)
                this.mediaControlBar.setVisibility(View.GONE);
            // Message 2 is still posted, so progress keeps updating while the controls are hidden
            // and playback runs.
            this.handler.sendEmptyMessage(2);
        } catch (IllegalArgumentException ex) {
            Log.w( "MediaController", "already removed" );
        }
       this.isControlsShown = false;
    }

    /*
     * Gets the GL surface view, creating and adding it when requested
     */
    public DemoGLSurfaceView getOrCreateGlSurface(boolean createIfNotFound) {
        DemoGLSurfaceView view = this.glSurfaceView;
        if( view == null && createIfNotFound ) {
            view = this.glSurfaceView = new DemoGLSurfaceView(getContext());
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // Inserted at child index 2, so it draws above the first two children and below any
            // later ones.
            addView(this.glSurfaceView,2);
        }
        return view;
    }

    /**
     * Looked up by id on each call, so it returns null when no descendant has that id.
     */
    public IconButton getMuteButton() {
        return (IconButton) findViewById(ViewIds.muteIcon);
    }

    /**
     * Does nothing unless the overlay is available and isLockEnabled is true. Every listener is
     * offered the command, and the local indicator animation runs only if at least one listener
     * returns true.
     */
    public final void handlePtzCommand(PtzCommand ptzCommand) {
        if (this.playbackControl == null) {
            return;
        }
        if (isOverlayAvailable() && isLockEnabled()) {
            if (this.bottomButtonFade == null) {
                this.bottomButtonFade = createFadeAnimation(true);
            } if (this.topButtonFade == null) {
                this.topButtonFade = createFadeAnimation(true);
            } if (this.leftButtonFade == null) {
                this.leftButtonFade = createFadeAnimation(true);
            } if (this.rightButtonFade == null) {
                this.rightButtonFade = createFadeAnimation(true);
            }

            // Lets the listeners handle the command
            boolean handled = false;
            // The |= operator does not short-circuit, so listeners after the first one that
            // handles the command are still called.
            for (PtzListener listener : this.ptzListeners) {
                handled |= listener.onPtzCommand(ptzCommand);
            }

            // Handles the command locally
            if (handled) {
                switch (ptzCommand) {
                    case DOWN:
                        if( ptzIndicatorBottom == null )
                            return;
                        ptzIndicatorBottom.clearAnimation();
                        ptzIndicatorBottom.startAnimation( this.bottomButtonFade );
                        break;
                    case UP:
                        if( this.ptzIndicatorTop == null )
                            return;
                        this.ptzIndicatorTop.clearAnimation();
                        this.ptzIndicatorTop.startAnimation( this.topButtonFade );
                        break;
                    case LEFT:
                        if( this.ptzIndicatorLeft == null )
                            return;
                        this.ptzIndicatorLeft.clearAnimation();
                        this.ptzIndicatorLeft.startAnimation( this.leftButtonFade );
                        break;
                    case RIGHT:
                        if( this.ptzIndicatorRight == null )
                        return;
                        this.ptzIndicatorRight.clearAnimation();
                        this.ptzIndicatorRight.startAnimation( this.rightButtonFade );
                        break;
                    case IN:
                        if( this.ptzZoomInButton == null )
                            return;
                        this.ptzZoomInButton.clearAnimation();
                        // Both zoom buttons reuse the top indicator's fade-in instance.
                        this.ptzZoomInButton.startAnimation( this.topButtonFade );
                        break;
                    case OUT:
                        if( this.ptzZoomOutButton == null )
                            return;
                        this.ptzZoomOutButton.clearAnimation();
                        this.ptzZoomOutButton.startAnimation( this.topButtonFade );
                        break;
                    // A handled home command disables and dims the go-home button.
                    case HOME:
                        if (this.ptzGoHomeButton != null) {
                            this.ptzGoHomeButton.setEnabled(false);
                            this.ptzGoHomeButton.setAlpha(0.50f);
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The result is true when either detector consumed the event; otherwise the default
     * FrameLayout handling decides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.performClick();
        }
        // Kept in separate variables so the gesture detector still receives the event when the
        // scale detector consumed it.
        boolean retVal = this.scaleDetector.onTouchEvent(event);
        boolean gestureRetVal = this.gestureDetector.onTouchEvent(event);

        retVal = gestureRetVal || retVal;
        return retVal || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    /**
     * Any trackball movement shows the controls for six seconds; the event is reported as not
     * consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        showControlsAutoHide();
        return false;
    }
    /**
     * Allows or disallows the controls and shows or hides the lock button
     * @param enabled
     */

    public void setControlsAllowed( boolean enabled ) {
        // controlsAllowed gates showControlsAutoHide, and allowLock follows the same value, so
        // lock availability and lock button visibility change together.
        this.controlsAllowed = enabled;
        if( enabled ) {
            this.lockButton.setVisibility(View.VISIBLE);
            this.setAllowLock(true);
        }
        else {
            this.lockButton.setVisibility(View.GONE);
            this.setAllowLock(false);
        }
        this.updateVisibility();
    }

    /**
     * Shows the controls with a 6000 ms hide timeout, but only while controls are allowed.
     */
    public void showControlsAutoHide() {
        if(this.controlsAllowed){
            this.showControls( 6000 );
        }
    }

    public void setAllowLock( boolean flag ) {
        this.allowLock = flag;
    }
    /**
     * Has the same effect as setAllowLock.
     */
    public void setAllowLockWithPtzCamera( boolean flag ) {
        this.allowLock = flag;
    }

    /**
     * Disables or enables all the buttons
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // The child buttons are enabled or disabled before this view itself.
        if(this.pauseButton != null)
            this.pauseButton.setEnabled(enabled);
        if(this.fullscreenButton != null)
            this.fullscreenButton.setEnabled(enabled);
        if( this.progressBar != null )
            this.progressBar.setEnabled(enabled);
        // super.setEnabled runs first, so isEnabled() checks inside updateVisibility see the new
        // state.
        super.setEnabled(enabled);
        // Updates the visiblity
        this.updateVisibility();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * Turns a fling into a pan-tilt command only when not zoomed in. Each velocity is divided by
     * the sum of the absolute velocities, giving fractions whose magnitudes add up to 1. Example:
     * velocities -800 and 200 give -0.8 and 0.2, so RIGHT is sent.
     */
    @Override
    public boolean onFling(MotionEvent start,MotionEvent finish,float velocitX, float velocitY) {
        boolean retVal = false;
        Log.e("zoomStatus=>",""+this.lockRequested+"=>"+this.scaleFactor);
        if ( (this.scaleFactor <= 1.0f)) {
            float absVelX = Math.abs(velocitX);
            float absVelY = Math.abs(velocitY);

            float combVel = absVelX + absVelY;
            // A fling with no velocity at all is ignored.
            if( combVel <= 0) {
                return retVal;
            }

            float percentX = velocitX / combVel;
            float percentY = velocitY / combVel;

            PtzCommand ptzCommand = null;
            // The command's sign is the opposite of the fling's: negative horizontal gives RIGHT,
            // positive LEFT, negative vertical DOWN, positive UP. The checks run in this order,
            // and exactly 0.5 selects LEFT or UP but not RIGHT or DOWN.
            if( percentX < -0.5 ) {
                ptzCommand = PtzCommand.RIGHT;
            }
            else if( percentY < -0.5 ) {
                ptzCommand = PtzCommand.DOWN;
            }
            else if( percentX >= 0.5 ) {
                ptzCommand = PtzCommand.LEFT;
            }
            else if( percentY >= 0.5 ) {
                ptzCommand = PtzCommand.UP;
            }
            else {
                // Reached only at an exact diagonal where both fractions are -0.5; the fling is
                // then consumed without any command.
                return true;
            }

            handlePtzCommand( ptzCommand );
            retVal = true;
        }
        return retVal;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    /**
     * Multiplies the running scale by this event's ratio: 1.0, then 1.2, then 1.25 gives 1.5.
     * applyZoom then clamps the result.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LogTracker.trackLog( this.getContext(), TAG,"Scale " + detector.getScaleFactor() );
        Log.e("onScale=>","enter1");
        this.scaleFactor *= detector.getScaleFactor();

        this.applyZoom();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.e("onScale=>","enter2");
        // The result is not used; every scale gesture is allowed to begin.
        canLock();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.e("onScale=>","enter3");
    }

    /*
     * Panning
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        Log.e("onScale1=>","enter4=>"+distanceX);
        lastScrollDistanceX = distanceX;
        if((this.scaleFactor > 1)) {
            this.panX += distanceX;
            this.panY += distanceY;
            this.applyZoom();
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        LogTracker.trackLog( this.getContext(), TAG, "onSingleTapConfirmed: " + event.toString());
        return false;
    }

    /*
     * Hides or shows controls on single tap
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (this.isControlsShown) {
            this.hideControls();
        } else {
            this.showControlsAutoHide();
        }
        // Returns false after toggling, leaving the tap unconsumed.
        return false;

    }

    /*
     * Double tap
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.e("doubleTap1=>","clicked");
        LogTracker.trackLog( this.getContext(), TAG, "onDoubleTapConfirmed: " + event.toString());
        // Resets the zoom to 1 but keeps panX and panY, so the next zoom starts from the earlier
        // pan offset.
        this.scaleFactor = 1.0f;
        applyZoom();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        Log.e("doubleTap=>","clicked");
        LogTracker.trackLog( this.getContext(), TAG, "onDoubleTapConfirmed1: " + event.toString());
        // Logs only; returning false leaves the event to onDoubleTap.
        return false;
    }

    /**
     * Looked up by id on each call; returns null when no descendant has that id.
     */
    public ImageView getSnapshotView() {
        return (ImageView) this.findViewById(ViewIds.media_playback_snapshot_view);
    }

    public CCDialogSpinner getProgressIndicator() {
        return (CCDialogSpinner) this.findViewById(ViewIds.media_playback_progress_indicator_layout);
    }

    /**
     * Drops the sub-second part and shows hours only when present. 3725000 ms gives 3725 s, that
     * is 1 h 2 min 5 s, formatted "1:02:05"; 65000 ms gives "01:05".
     */
    public final String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so it is emptied before each format.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Does nothing until the overlay, pause button and control all exist. An ImageView button gets
     * an Iconify drawable; any other view gets a background drawable looked up by resource name.
     * An empty icon string leaves the button unchanged. The fragment is told "pause" while playing
     * and "playing" while paused.
     */
    public void updatePlayPauseIcon()
    {
        if( this.controlView == null || this.pauseButton == null || this.playbackControl == null ) return;

        if(this.pauseButton instanceof ImageView) {
            ImageView pauseButton = (ImageView) this.pauseButton;
            if(((TimelineFragment)this.playbackControl).isPlaying()) {
                String iconKey = getResources().getString(StringRes.PAUSE_MEDIA_FA_ICON);
                if(iconKey.length()>0) {
                    ((TimelineFragment)this.playbackControl).setPlaybackStatus("pause");
                    pauseButton.setImageDrawable(new IconDrawable(getContext(), iconKey));
                    pauseButton.setColorFilter(Color.WHITE);
                }
            } else {
                String iconKey = getResources().getString(StringRes.PLAY_MEDIA_FA_ICON);
                if(iconKey.length()>0) {
                    pauseButton.setImageDrawable(new IconDrawable(getContext(), iconKey));
                    pauseButton.setColorFilter(Color.WHITE);
                    ((TimelineFragment) this.playbackControl).setPlaybackStatus("playing");
                }
            }
        } else {
            if(((TimelineFragment)this.playbackControl).isPlaying()) {
                String pauseImageIcon = getResources().getString(StringRes.PAUSE_MEDIA_IMAGE_ICON);
                if(pauseImageIcon.length()>0) {
                    ((TimelineFragment) this.playbackControl).setPlaybackStatus("pause");
                }else{
                    return;
                }
                int drawableId = AppUtils.getDrawableId(context,getResources(), pauseImageIcon);
                pauseButton.setBackground(ContextCompat.getDrawable(context, drawableId));
            }else{
                String pauseImageIcon = getResources().getString(StringRes.PLAY_MEDIA_IMAGE_ICON);
                if(pauseImageIcon.length()>0) {
                    ((TimelineFragment) this.playbackControl).setPlaybackStatus("playing");
                }else{
                    return;
                }
                int drawableId = AppUtils.getDrawableId(context,getResources(), pauseImageIcon);
                pauseButton.setBackground(ContextCompat.getDrawable(context, drawableId));
            }

        }
    }

    /**
     * Applies the Zoom effect
     */
    public void applyZoom() {
        float scaleFactor = this.scaleFactor;
        float maxScaleFactor = this.maxScaleFactor;
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();

        // Scales below 1.009 snap to exactly 1, so a slight pinch does not leave the view barely
        // zoomed; scales above maxScaleFactor are capped, and both limits are written back to the
        // field.
        if( scaleFactor < 1.009f ) {
            scaleFactor = this.scaleFactor = 1.0f;
        }
        if( scaleFactor > maxScaleFactor ) {
            scaleFactor = this.scaleFactor = maxScaleFactor;
        }

        // EventListStore.isEnabled is the shared flag behind pager swiping: true when unzoomed,
        // then possibly changed by the pan checks below before setVeiwPagerEnable reads it.
        if(scaleFactor == 1){
            EventListStore.isEnabled = true;
        }else{
            EventListStore.isEnabled = false;
        }
        // Negative pans are clamped to 0 in the stored fields, so panning back past the origin
        // stops there.
        if( this.panX < 0)
        {
            this.panX = 0;
        }
        if( this.panY < 0)
        {
            this.panY = 0;
        }

        float panX = this.panX;
        float panY = this.panY;

        // The offsets sent to listeners shrink with zoom: a stored panX of 100 at scale 2 gives
        // (100 / 2) * 2.5 = 125.
        panX = (panX / scaleFactor) * 2.5f;
        panY = (panY / scaleFactor) * 2.5f;

        Log.e("onScale1=>",scaleFactor+"=>"+this.maxScaleFactor+"=>"+panX+"=>"+viewWidth+"hieght=>"+panY+"=>"+viewHeight);

        // Offsets are capped at the view size only in these locals, while the stored pan keeps
        // growing. A stored 1000 at scale 2 gives 1250, capped to 1080 on a 1080-wide view for a
        // ratio of 1.0.
        float desiredMaxPanX = viewWidth;
        if (panX > desiredMaxPanX) {
            // At the right edge, a positive last scroll distance enables pager swiping and a zero
            // or negative one disables it; an offset of exactly 0 also enables it.
            if (lastScrollDistanceX > 0) {
                EventListStore.isEnabled = true;
            }else{
                EventListStore.isEnabled = false;
            }
            panX = desiredMaxPanX;
        }else{
            if (panX == 0 ){
                EventListStore.isEnabled = true;
            }
        }
        float desiredMaxPanY = viewHeight;
        if (panY > desiredMaxPanY) {
            panY = desiredMaxPanY;
        }

        // The pager is touched only after one has been registered through setVeiwPagerEnable.
        if (viewPager != null){
            setVeiwPagerEnable(viewPager);
        }
        // Listeners receive the clamped stored scale, the derived offsets and each offset's ratio
        // to the view size.
        for (ZoomListener listener : this.zoomListeners) {
            listener.onZoomChanged(this.scaleFactor, panX, panY, panX / viewWidth, panY / viewHeight);
        }
    }

     /**
      * Called from applyZoom after each pinch, zoomed scroll or double tap, for every listener in
      * zoomListeners.
      */
     public interface ZoomListener {
         /**
          * Called when we zoom in or out
          * @param scale - Level of the zoom
          * @param offsetX - horizontal pan offset
          * @param offsetY - vertical pan offset
          * @param pandedRatioX - horizontal pan offset relative to the view width
          * @param pandedRatioY - vertical pan offset relative to the view height
          */
         void onZoomChanged(float scale, float offsetX, float offsetY,
                            float pandedRatioX, float pandedRatioY);
     }


    /**
     * Stores the pager for later applyZoom calls. It is disabled while the overlay is available
     * and isLockEnabled is true; otherwise it follows EventListStore.isEnabled.
     */
    public void setVeiwPagerEnable(CCViewPager viewPager){
        this.viewPager = viewPager;
        if (isOverlayAvailable() && isLockEnabled()) {
            this.viewPager.setEnabled(false);
        } else{
            this.viewPager.setEnabled(EventListStore.isEnabled);
        }

    }

    /**
     * Each listener is asked, on a set-home tap, whether home setting is active, and is offered
     * every command that handlePtzCommand lets through.
     */
    public interface PtzListener {
         boolean isHomeSetActive();

         /**
          * Called when a ptz command occurs.
          * @param command
          * @return True if the listener handled the command
          */
         boolean onPtzCommand(PtzCommand command);
     }

    /**
     * Marker type with no members; every use in this class casts the instance to TimelineFragment.
     */
    public interface PlaybackControl {

    }
}
