package app.slider;

import java.util.ArrayDeque;

import app.ui.base.BaseActivity;
import app.util.AppUtils.AnimationCallback;

import kotlin.jvm.internal.Ref.ObjectRef;

/*
 * Removes the slid out frame from the host and slides in the next queued frame
 */
public final class SlideOutCallback implements AnimationCallback {

	public final SliderManager owner;
	public final BaseActivity host;
	public final SlidingFrameView frame;
	public final ObjectRef queue;

	/*
	 * Create an instance of this class with necessary arguments to execute slide in / out animations
	 */
	public SlideOutCallback(SliderManager owner, BaseActivity host, SlidingFrameView frame, ObjectRef queue) {
		this.owner = owner;
		this.host = host;
		this.frame = frame;
		this.queue = queue;
	}

	@Override
	public void onAnimationEnd() {
		if (host != null) {
			// The finished frame is removed before the next one slides in. A null host skips the
			// removal but still advances the queue.
			host.getContentView().removeView(frame);
		}
		// peek leaves the next frame queued; when nothing is queued, animating clears at once.
		SlidingFrameView nextSlidingFrameView = (SlidingFrameView) ((ArrayDeque<?>) queue.element).peek();
		if (nextSlidingFrameView != null) {
			nextSlidingFrameView.slideIn(new AnimationCallback() {
				@Override
				public void onAnimationEnd() {
					// animating stays true until the next frame has finished sliding in.
					owner.animating = false;
				}
			});
		} else {
			owner.animating = false;
		}
	}
}
