/*
 * Runnable that calls showStep(true) on the TimelineTutorial it holds each time it runs.
 */
package app.playback.timeline;

public class RefreshRunnable implements Runnable {
    public final TimelineTutorial controller;

    @Override
    public void run() {
        controller.showStep(true);
    }

    public RefreshRunnable(TimelineTutorial controller) {
        this.controller = controller;
    }
}
