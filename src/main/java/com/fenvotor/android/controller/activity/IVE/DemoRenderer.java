/*
 * Draws each frame through a native call and reports the result to the listener, which it treats
 * as a PlaybackController. A successful render of a pending image clears the controller's rotation
 * and marks playback once; a failed one posts a RefreshThrottle on the controller's GL view. The
 * pending image is dropped after each attempt, and every surface size change goes to the native
 * side with resizeFlag.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.opengl.GLSurfaceView;

import app.media.playback.PlaybackController;
import app.media.playback.RefreshThrottle;

import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {

    // passed to nativeResize on every surface change
    public boolean resizeFlag = false;

    // handle on to our listener
    public DemoGLSurfaceView.TapListener listener;

    public VideoRenderedImageData imageData;

    public DemoRenderer(boolean resizeFlag) {
        this.resizeFlag = resizeFlag;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl11, int i, int i1) {
        nativeResize(i, i1, this.resizeFlag);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        boolean adaptive = DemoRenderer.nativeRender(imageData);

        // With no pending image the render result is ignored and the listener is not touched.
        if (imageData != null) {
            if (adaptive) {
                // successfully rendered

                if (listener != null) {
                    PlaybackController controller = (PlaybackController) listener;

                    controller.rotation = 0;
                    // The renderStarted guard makes markPlaying run only on the first successful
                    // frame while that flag stays set.
                    if (!controller.renderStarted) {
                        controller.renderStarted = true;
                        controller.markPlaying();
                    }
                }

            } else {

                if (listener != null) {
                    GLSurfaceView glView = ((PlaybackController) listener).glView;

                    if (glView != null) {
                        // Posting runs the throttle on the view's UI thread instead of on this GL
                        // thread.
                        glView.post(new RefreshThrottle((PlaybackController) listener));
                    }
                }
            }

            // Cleared so one image is never handed to nativeRender twice; later frames pass null
            // until a new image is set.
            imageData = null;
        }
    }

    // renders a frame
    public static native boolean nativeRender(VideoRenderedImageData rendererImageData);
    // called when the surface changes size
    public static native void nativeResize(int _width, int _height, boolean _useFrameMode);
}
