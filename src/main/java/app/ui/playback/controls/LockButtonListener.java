/*
 * Click handler that toggles the page lock of a playback layout and refreshes its controls to
 * match. It flips the lock through updateLockButton using the render buffers of the playback
 * control, then reads the lock state back from the layout to hide or show controls, swap the icon
 * and re-layout the overlays.
 */
package app.ui.playback.controls;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.media.playback.PlaybackController;
import app.playback.timeline.TimelineFragment;
import app.view.ids.Drawables;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class LockButtonListener implements View.OnClickListener {

    public final MediaPlaybackFrameLayout layout;

    public LockButtonListener(MediaPlaybackFrameLayout layout) {
        this.layout = layout;
    }
        @Override
        public void onClick(View v) {
            // Nothing happens when the layout has no playback control.
            if(layout.playbackControl != null) {
                PlaybackController.RenderBuffers rb = ((TimelineFragment) layout.playbackControl).getRenderBuffers();
                if (rb != null) {
                    Log.e("lockButton=1>", rb.isPageLocked() + "=>" + !rb.isPageLocked());
                    // Passes the inverse of the current page lock, so a locked page becomes
                    // unlocked and an unlocked one locked.
                    layout.updateLockButton(!rb.isPageLocked(), false);
                }
                // Read after the update so the UI follows the new state; when the render buffers
                // are null the lock is unchanged and the UI is refreshed from the old state.
                boolean pipModeEnabled = layout.isLockEnabled();
                Log.e("lockButton=>",""+pipModeEnabled);
                ImageView lockButton = (ImageView) layout.lockButton;
                if(pipModeEnabled) {
                    layout.hideControls();
                } else {
                    layout.showControlsAutoHide();
                }
                // A locked layout shows the unlock icon and an unlocked one shows the lock icon.
                lockButton.setImageDrawable(pipModeEnabled ? layout.getResources().getDrawable(Drawables.ic_new_unlock_icon) : layout.getResources().getDrawable(Drawables.ic_new_lock_icon));
                layout.updateVisibility();
                layout.ptzButtonLayout.requestLayout();
                layout.controlOverlay.requestLayout();
            }
        }
}
