/*
 * Timeline state whose `finish` chooses the next state. The first time, while the application asks
 * for the help tutorial, it starts the tutorial state; otherwise it starts live camera video.
 */
package app.timeline.state

import app.camera.config.CameraSessionController
import app.playback.timeline.MediaManager
import app.util.WeakValue
import com.fenvotor.android.FenvotorApplication

class TimelineStartState(kind: TimelineState.TimelineStateKind?, controller: MediaManager?, host: WeakValue<MediaManager.PlaybackHost?>?, extras: HashMap<String?, Any?>?
) : TimelineState(kind, controller, host, extras) {
    public override fun finish() {
        super.finish()
        if ((CameraSessionController.instance.context.applicationContext as FenvotorApplication).shouldShowHelpTutorial()) {
            (CameraSessionController.instance.context.applicationContext as FenvotorApplication).setShowHelpTutorial(false)

            controller!!.startState(TimelineState.TimelineStateKind.TIMELINESTATE_TUTORIAL, null)
        } else {
            val extras: HashMap<String?, Any?> = HashMap<String?, Any?>()
            // The camera start state reads "isLive" as true to play the live stream rather than a
            // recording.
            extras.put("isLive", true)
            controller!!.startState(TimelineState.TimelineStateKind.TIMELINESTATE_CAMERA_START, extras)
        }
    }

    override fun getStateName(): String =
        "TIMELINESTATE_START"
}
