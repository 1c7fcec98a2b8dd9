/*
 * Click handler that hides its TimelineTutorial on any click, whatever step is showing.
 */
package app.playback.timeline;

import android.view.View;

public class PlayClickListener implements View.OnClickListener {
    public final TimelineTutorial controller;

    @Override
    public void onClick(View view) {
        controller.hide();
    }

    public PlayClickListener(TimelineTutorial controller) {
        this.controller = controller;
    }
}
