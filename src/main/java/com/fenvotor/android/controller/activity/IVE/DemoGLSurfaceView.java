/*
 * Turns touch input on a GL surface into calls to a native viewer: pinches become zoom steps,
 * one-finger drags become per-move velocity updates, a release becomes a fling or a stop, and a
 * double tap is forwarded with its position. The constructor wires a ScaleGestureDetector and a
 * GestureDetector whose listeners set the shared isScaling and isDoubleTap flags. onTouchEvent
 * feeds both detectors before its own switch, so those flags are current for the event being
 * handled. A DemoRenderer created here draws the frames, and setListener stores the tap listener
 * on it, where both classes cast it to PlaybackController.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import app.media.playback.PlaybackController;
import app.util.AppUtils;

public class DemoGLSurfaceView extends GLSurfaceView {

    public static String rplKey = "OPTIONS_KEY_RPL";
    public static String camPosKey = "OPTIONS_KEY_CAM_POS";

    /** view fling in pixels/100ms */
    public static float minFlingSpeed = 200;
    /** upper bound, in pixels/100ms, of the speed passed per fling event */
    public static float maxFlingDistance = 20;

    // invert the drag direction passed to the native side
    public static boolean invertX = true, invertY = true;

    /**
     * Runs once when the class is initialized, so both libraries are loaded before any native
     * method declared here can be called.
     */
    static
    {
        System.loadLibrary("IMV1");
        System.loadLibrary("IVESample");
    }

    /**
     * Declares no methods; the view and the renderer both cast the stored listener to
     * PlaybackController, so anything passed to setListener has to be one.
     */
    public interface TapListener {
    }

    // native interface
    public static native void nativeDone(boolean spherical);
    public static native void nativeSetViewType(int which);
    // call this to change the zoom
    public static native void nativeSetZoom(float _param);
    public static native void nativeEndZoom();
    // call this to turn on panning
    public static native void nativeActionDown(float _x, float _y);
    // call this to do panning
    public static native void nativeActionMove(float _x, float _y);
    // call this to stop panning
    public static native void nativeActionUp(float _x, float _y, float _dist);
    // call this to perform a double tap event
    public static native void nativeDoubleTap(float _x, float _y);


    // handle on to the renderer
    public DemoRenderer renderer;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Set in onScaleBegin and cleared only on a release that is not part of a double tap, so drag
     * moves stay suppressed for the rest of a gesture once a pinch has begun.
     */
    public boolean isScaling = false;
    /**
     * Set while the gesture detector handles the down event of the second tap, which happens
     * before the switch in onTouchEvent sees that event; cleared at the end of every up or cancel.
     */
    public boolean isDoubleTap = false;

    // used by the onTouchEvent() handler
    public VelocityTracker velocityTracker = null;

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            isScaling = true;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Maps the per-event span ratio to a signed step: a factor of 1.05 gives -(1 - 1.05) *
            // 100 = 5 and 0.95 gives -5, so spreading the fingers sends positive values and
            // pinching sends negative ones.
            nativeSetZoom(-(1 - detector.getScaleFactor()) * 100);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            isDoubleTap = true;

            nativeDoubleTap(e.getX(), e.getY());

            return super.onDoubleTap(e);
        }
    }


    public DemoGLSurfaceView(Context context) {

        super(context);

        // OpenGL ES 2.0
        System.out.println("setEGLContextClientVersion 2");
        // GLSurfaceView accepts the client version only before setRenderer is called, so this line
        // must stay ahead of it.
        this.setEGLContextClientVersion(2);

        AppUtils appUtils = AppUtils.INSTANCE;
        // create the rendering thread
        this.setRenderer (renderer = new DemoRenderer (false));

        ScaleListener scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        DoubleTapListener dblTapListener = new DoubleTapListener();
        gestureDetector = new GestureDetector(context, dblTapListener);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // A disabled view returns false and makes no native call; otherwise every event returns
        // true, which keeps the rest of the gesture coming to this view.
        if (!isEnabled ()) return false;

        // alert scale detector
        scaleDetector.onTouchEvent(event);
        // Both detectors see the event before the switch, so the flags they set already apply to
        // this same event below.
        gestureDetector.onTouchEvent(event);

        Point center = new Point ((int)event.getX(), (int)event.getY());

        // getAction() is not masked, so down and up events of extra pointers carry a pointer index
        // and match no case; only the first finger's down, the moves, the final up and cancel are
        // handled.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // On the second tap of a double tap the flag is already set, so no pan starts and
                // the tracker is left as it is.
                if (!isDoubleTap) {
                    nativeActionDown(center.x, center.y);

                    if (velocityTracker == null) {
                        // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                        velocityTracker = VelocityTracker.obtain();
                    }
                    else {
                        // Reset the velocity tracker back to its initial state.
                        velocityTracker.clear();
                    }
                    // Add a user's movement to the tracker.
                    velocityTracker.addMovement(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored during a pinch or with more than one finger, which leaves
                // zooming to the scale listener.
                if ( (event.getPointerCount() == 1) && (!isScaling) ) {

                    // measure movement in 10ms
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(10);
                    float mx = velocityTracker.getXVelocity();
                    float my = velocityTracker.getYVelocity();
                    if (invertX) mx = -mx; if (invertY) my = -my;
                    nativeActionMove(mx, my);
                }
                break;
            // Cancel is handled like up, so an interrupted gesture still ends the pan or zoom on
            // the native side.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                DemoRenderer renderer = this.renderer;

                if (renderer != null) {

                    // When a listener is set, each release tells the controller's layout about a
                    // single tap, including releases that end a drag, pinch or double tap.
                    TapListener tapListener = renderer.listener;

                    if (tapListener != null) {
                        ((PlaybackController)tapListener).layout.onSingleTapUp(null);
                    }
                }

            if (!isDoubleTap) {
                    if (isScaling) {
                        isScaling = false;
                        // A pinch ends with nativeEndZoom instead of a fling; clearing isScaling
                        // here lets drag moves through again in the next gesture.
                        nativeEndZoom();
                    }
                    else {

                        // get our velocity data
                        velocityTracker.addMovement(event);
                        // Units of 100 ms match minFlingSpeed, which is given in pixels per 100
                        // ms.
                        velocityTracker.computeCurrentVelocity(100);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        velocityTracker.clear();
                        Point velocityPoint = new Point((int) vx, (int) vy);


                        // compute velocity and direction
                        double distance = velocityPoint.x * velocityPoint.x + velocityPoint.y * velocityPoint.y;
                        double speed = Math.sqrt(distance);
                        // A zero speed makes distMod infinite and nx, ny NaN, but those values are
                        // used only in the fling branch, which requires speed above minFlingSpeed.
                        float distMod = (float) (1.0 / speed);
                        // Example: vx 300 and vy 400 give speed 500 and the unit direction (0.6,
                        // 0.8).
                        float nx = velocityPoint.x * distMod;
                        float ny = velocityPoint.y * distMod;

                        // if enough force
                        if (speed > (double) minFlingSpeed) {

                            // threshold to max
                            double effectiveSpeed = Math.min(speed, maxFlingDistance);
                            // Y is negated here and again by invertY, so with both flags true the
                            // direction (0.6, 0.8) goes out as (-0.6, 0.8).
                            float mx = nx, my = -ny;
                            if (invertX) mx = -mx;
                            if (invertY) my = -my;
                            nativeActionUp (mx, my, (float)effectiveSpeed);

                        } else {
                            // Too slow for a fling: the pan ends with no direction and no speed.
                            nativeActionUp (0, 0, 0);
                        }
                    }
                }

                // Cleared on every up or cancel, so only the gesture that held the double tap
                // skips the pan and fling handling.
                isDoubleTap = false;

                break;
        }
        return true;
    }

    /**
     * Stores the listener on the renderer made in the constructor; the renderer reads it on each
     * frame and onTouchEvent reads it on each release.
     */
    public void setListener(TapListener aListener) {

        this.renderer.listener = aListener;
    }

    @Override
    public void onResume() { super.onResume(); }
    @Override
    public void onPause() { super.onPause(); }

    @Override
    protected void onDetachedFromWindow() {
        // Returns the tracker to the system pool; setting it to null makes the next ACTION_DOWN
        // obtain a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
