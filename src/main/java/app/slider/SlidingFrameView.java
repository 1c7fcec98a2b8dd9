package app.slider;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.base.BaseActivity;
import app.util.AppUtils.AnimationCallback;
import app.util.AppUtils;

import com.fenvotor.android.view.CCView;

import java.util.HashMap;

/*
 * Base scrolling frame view class
 */
public class SlidingFrameView extends CCView {

	/*
	 * This is the default animation duration
	 */
	public final static long DEFAULT_ANIMATION_DUR = 500L;
	/*
	 * This is the height of the content frame
	 */
	public final int frameHeight;
	/*
	 * This map will contain general data we can use to configure the frame view
	 */
	public final HashMap<String, Object> data;

	/**
	 * Initialize with a host activity, the frame height and the data attached to the view
	 */
	public SlidingFrameView(BaseActivity context, int frameHeight, HashMap<String, Object> data) {
		super(context);
		this.frameHeight = frameHeight;
		this.data = data;
		ViewGroup contentView = context != null ? context.getContentView() : null;
		// Frames always start bottom-aligned: a 600px frame in a 1920px container gets top 1320
		// and bottom 1920.
		Rect current = createFrame(contentView, this.frameHeight, SlideOrigin.DEFAULT);
		// Margins apply only with params of the parent's type; other container types get no params
		// here.
		if (contentView instanceof ConstraintLayout) {
			ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(current.width(), current.height());
			params.leftMargin = current.left;
			params.topMargin = current.top;
			setLayoutParams(params);
		} else if (contentView instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(current.width(), current.height());
			params.leftMargin = current.left;
			params.topMargin = current.top;
			setLayoutParams(params);
		} else if (contentView instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(current.width(), current.height());
			params.leftMargin = current.left;
			params.topMargin = current.top;
			setLayoutParams(params);
		}
		// Runs after the layout params are set, with no configuration.
		initialize(null);
	}

	/**
	 * Create a frame used for displaying inside the content view and return the frame bounds via a rect
	 *
	 * @return A frame which can fit the content view
	 */
	private final Rect createFrame(ViewGroup container, final int height, SlideOrigin origin) {
		// default frame position is akin to a container view's position
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		if (container != null) {
			switch (origin) {
				case TOP:
					x = (int) container.getX();
					y = (int) container.getY();
				break;
				case DEFAULT:
				default:
					x = (int) container.getX();
					y = container.getHeight() - height;
			}
			w = container.getWidth();
			h = height;
		}
		// Rect takes right and bottom, so the width and height are added to the origin. A null
		// container yields an all-zero rect; an unmeasured container of height 0 gives y =
		// -height.
		return new Rect(x, y, w + x, h + y);
	}

	/**
	 * Get the animation dur
	 *
	 * @return The animation duration
	 */
	public final long animationDuration() {
		// Every frame slides over 500ms, and slideIn and slideOut both use this value.
		return DEFAULT_ANIMATION_DUR;
	}

	/**
	 * Get the data we want to attach to this view
	 *
	 * @return The data
	 */
	public final HashMap<String, Object> getData() {
		return data;
	}

	/**
	 *  Get the frame height
	 *
	 * @return The frame height
	 */
	public final int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * Slide the view into view
	 */
	public final void slideIn(final AnimationCallback callback) {
		// position off the screen
		AppUtils.animateTranslation(this, 0L, new Point(0, frameHeight), null);
		// animate sliding the view into view
		AppUtils.animateTranslation(this, animationDuration(), new Point(0, 0), callback);
	}

	/**
	 * Slide the view out of view
	 */
	public final void slideOut(final AnimationCallback callback) {
		// position in view
		AppUtils.animateTranslation(this, 0L, new Point(0, 0), null);
		// animate sliding the view out of view
		AppUtils.animateTranslation(this, animationDuration(), new Point(0, frameHeight), callback);
	}

	/**
	 * Static companion object
	 */
	public static final class Companion {
		/**
		 * Private, so the static Companion field is the only instance.
		 */
		private Companion() {}
	}

	// static companion instance
	public static final Companion Companion = new Companion();
}
