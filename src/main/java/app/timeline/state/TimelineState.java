/*
 * Base for timeline states: each holds its kind, a sub-state, the MediaManager, a weakly held
 * PlaybackHost and an extras map that is passed unchanged to every host callback. Subclasses
 * supply getStateName for logging. pause() is the only method here that changes subState, moving
 * it from START to PAUSE once before its notification. StateEntry pairs a state kind with a data
 * map.
 */
package app.timeline.state;

import shared.support.util.log.Logger;
import app.playback.timeline.MediaManager;
import app.util.WeakValue;

import java.util.HashMap;

/**
 * Base class for timeline states. The lifecycle methods notify the host held through a WeakValue
 * and skip notification once the host has been collected. MediaManager calls finish() for a
 * state's start, start() for its finish, resume() (through pause()) for its pause, stop() for its
 * resume and release() for its stop; each tells the host of that same event.
 */
public abstract class TimelineState
{
    /**
     * Tag used by pause() when logging; a subclass can replace it.
     */
    public String logTag = "TimelineState";

    public TimelineStateKind state;
    /**
     * Nothing in this class sets SUBSTATE_START, so pause() does nothing until a subclass or
     * caller does.
     */
    public SubState subState = SubState.SUBSTATE_NONE;
    public MediaManager controller;
    public WeakValue<MediaManager.PlaybackHost> listener;
    /**
     * Raw map handed as-is to each host callback; it may be null if the caller passed null.
     */
    public HashMap extras;

    public TimelineState(TimelineStateKind state, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap extras)
    {
        this.state = state;
        this.controller = controller;
        this.listener = listener;
        this.extras = extras;
    }

    public abstract String getStateName();

    public void start()
    {
        if (this.listener.get() != null) {
            this.listener.get().onStateFinish(this, this.extras);
        }
    }
    public void resume()
    {
        if (this.listener.get() != null) {
            this.listener.get().onStatePause(this, this.extras);
        }
    }
    public void stop()
    {
        if (this.listener.get() != null) {
            this.listener.get().onStateResume(this, this.extras);
        }
    }
    public void finish()
    {
        if (this.listener.get() != null) {
            this.listener.get().onStateStart(this, this.extras);
        }
    }
    public void release()
    {
        // The controller is released first and unconditionally, even when the host has already
        // been collected.
        this.controller.release();
        if (this.listener.get() != null) {
            this.listener.get().onStateStop(this, this.extras);
        }
    }

    public void pause()
    {
        // Only a START sub-state pauses. A second pause() sees PAUSE and does nothing, and NONE or
        // any other sub-state is ignored.
        if (this.subState == SubState.SUBSTATE_START) {
            this.subState = SubState.SUBSTATE_PAUSE;
            Logger.log(this.logTag, "TIMELINE PAUSE:" + getStateName());
            resume();
        }
    }

    public enum TimelineStateKind
    {
        TIMELINESTATE_NONE,
        TIMELINESTATE_START,

        TIMELINESTATE_CAMERA_START,
        TIMELINESTATE_CAMERA_LOADING_DIALOG,
        TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS,
        TIMELINESTATE_CAMERA_LOADING_SUCCESS,
        TIMELINESTATE_CAMERA_LOADING_FAILURE,
        TIMELINESTATE_CAMERA_LOADING_PAUSE,

        TIMELINESTATE_VIDEO_START,
        TIMELINESTATE_VIDEO_LOADING_DIALOG,
        TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS,
        TIMELINESTATE_VIDEO_PLAYING,
        TIMELINESTATE_VIDEO_STOP,

        TIMELINESTATE_TUTORIAL;
    }

    public enum SubState
    {
        SUBSTATE_NONE,
        SUBSTATE_START,
        SUBSTATE_PAUSE,
        SUBSTATE_RESUME,
        SUBSTATE_STOP,
        SUBSTATE_FINISH;
    }

    /**
     * Inner non-static class, so creating one needs an enclosing TimelineState instance.
     */
    public class StateEntry
    {
        public TimelineStateKind state;
        public HashMap data;

        public StateEntry(TimelineStateKind state, HashMap data)
        {
            this.state = state;
            this.data = data;
        }
    }
}
