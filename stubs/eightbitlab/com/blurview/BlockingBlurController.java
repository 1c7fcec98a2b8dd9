/*
 * Stand-in for BlockingBlurController of the BlurView library (eightbitlab.com.blurview), which
 * no registry here serves. A blur is a renderer effect: this plain stand-in draws the overlay
 * colour over the view as its backdrop and blurs nothing, so the radius, the algorithm and the
 * frame-clearing drawable are kept but not used. Short member names kept as the code writes them:
 *   fields a blurRadius, d blurAlgorithm, g blurView, h overlayColor, n frameClearDrawable,
 *   o hasFixedTransformationMatrix.
 */
package eightbitlab.com.blurview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class BlockingBlurController implements BlurController {
    /** blurRadius. */
    public float a = 16f;
    /** blurAlgorithm. */
    public RenderScriptBlur d;
    /** blurView: the view whose backdrop this draws. */
    public final View g;
    /** overlayColor. */
    public int h;
    /** frameClearDrawable. */
    public Drawable n;
    /** hasFixedTransformationMatrix. */
    public boolean o;

    public BlockingBlurController(View blurView, ViewGroup rootView, int overlayColor) {
        this.g = blurView;
        this.h = overlayColor;
    }

    @Override
    public boolean draw(Canvas canvas) {
        canvas.drawColor(h);
        return true;
    }

    /** destroy: the stand-in holds no bitmap, so there is nothing to free. */
    @Override
    public void a() {
    }
}
