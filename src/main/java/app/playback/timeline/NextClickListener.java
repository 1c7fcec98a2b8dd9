/*
 * Handles the tutorial's next button: it ignores clicks while arrowView is null, hides the
 * tutorial once currentIndex reaches the number of target views, and otherwise shows the next
 * step.
 */
package app.playback.timeline;

import android.view.View;

public class NextClickListener implements View.OnClickListener {
    public final TimelineTutorial controller;

    @Override
    public void onClick(View view) {
        if (controller.arrowView == null) return;

        if (controller.currentIndex >= controller.targetViews.size())
            controller.hide();
        else
            controller.showStep(true);
    }

    public NextClickListener(TimelineTutorial controller) {
        this.controller = controller;
    }
}
