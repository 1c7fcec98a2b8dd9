/*
 * Stand-in for BlurController of the BlurView library (eightbitlab.com.blurview), which no
 * registry here serves. A blur is a renderer effect: the stand-in controllers draw a plain
 * translucent overlay in its place (see BlockingBlurController). Short member name kept as the
 * code writes it:
 *   a() destroy.
 */
package eightbitlab.com.blurview;

import android.graphics.Canvas;

public interface BlurController {
    /** Draws the backdrop; returns whether the view's own content is drawn above it. */
    boolean draw(Canvas canvas);

    /** destroy. */
    void a();
}
