/*
 * Click handler that hides the low bandwidth banner of a playback layout and tells the layout's
 * playback control, cast to TimelineFragment, that the banner was closed.
 */
package app.ui.playback.controls;

import android.view.View;

import app.playback.timeline.TimelineFragment;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

public class HideButtonListener implements View.OnClickListener {
    public final MediaPlaybackFrameLayout layout;

    public HideButtonListener(MediaPlaybackFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Each step checks its own target for null, so the notice still goes out when there is no
        // banner.
        if (layout.lowBandwidthBanner != null) {
            layout.lowBandwidthBanner.setVisibility(View.GONE);
        }
        if(layout.playbackControl != null) {
            ((TimelineFragment) layout.playbackControl).onLowBandwidthBannerClosed();
        }
    }
}
