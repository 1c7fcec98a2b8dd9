/*
 * Timeline state that waits on the tutorial. Hiding it starts CAMERA_START with isLive true, which
 * CameraStartState uses to mark the host's loading view selected. Showing it changes nothing.
 */
package app.timeline.state;

import app.playback.timeline.MediaManager;
import app.playback.timeline.TimelineTutorial;
import app.util.WeakValue;

import java.util.HashMap;

public class TutorialState extends TimelineState implements TimelineTutorial.TutorialListener {

    public TutorialState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
        super(kind, controller, listener, extras);
    }

    @Override
    public void onTutorialShown(TimelineTutorial controller) {

    }

    @Override
    public void onTutorialHidden(TimelineTutorial controller) {
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("isLive", true);
        // The parameter named controller shadows the field, so this.controller is needed to reach
        // the state's MediaManager.
        this.controller.startState(TimelineStateKind.TIMELINESTATE_CAMERA_START, extras);
    }

    @Override
    public String getStateName() {
        return "TIMELINESTATE_TUTORIAL";
    }
}
