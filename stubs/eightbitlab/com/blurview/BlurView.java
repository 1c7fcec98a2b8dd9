/*
 * Stand-in for BlurView of the BlurView library (eightbitlab.com.blurview), which no registry
 * here serves. A blur is a renderer effect, so this plain stand-in draws, under its children, the
 * backdrop its controller draws: a translucent overlay of the overlay colour in place of the
 * blurred picture. Short member names kept as the code writes them:
 *   fields b blurController, c overlayColor.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    /** blurController: none draws nothing until one is set. */
    public BlurController b = new BlurController() {
        @Override
        public boolean draw(Canvas canvas) {
            return true;
        }

        @Override
        public void a() {
        }
    };
    /** overlayColor. */
    public int c = Color.TRANSPARENT;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (b.draw(canvas)) {
            super.draw(canvas);
        }
    }
}
