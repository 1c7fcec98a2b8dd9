package app.media.playback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Applies a width and height to a view's layout params and requests a new layout.
 */
public class TextureResizeTask implements Runnable {
	public TextureResizeTask(PlaybackController session, View view, int width, int height) {
		this.view = view;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Without layout params the size cannot be applied, so this fails with an explicit error.
		if (params == null) {
			throw new AssertionError("LayoutParams on TextureView should not be null!");
		}
		// Changing the params has no visible effect until requestLayout starts a new measure and
		// layout pass.
		params.width = width;
		params.height = height;
		view.requestLayout();
	}

	public final View view;
	public final int width;
	public final int height;
}
