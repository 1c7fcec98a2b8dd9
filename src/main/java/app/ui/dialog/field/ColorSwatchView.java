/*
 * Draws a colour swatch whose background is a translucent fill of its colour, made more opaque and
 * outlined when selected.
 */
package app.ui.dialog.field;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorSwatchView extends View {
    public int color;
    public boolean selected;

    public ColorSwatchView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        // Alpha is forced to full, so 0x123456 becomes 0xFF123456 and the masks below fully
        // control opacity.
        this.color = color | 0xFF000000;
        updateBackground();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBackground();
    }

    public final void updateBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if(selected) {
            // Masking replaces the alpha: 0xFF123456 gives 0x88123456 when selected and 0x32123456
            // when not, with a 1 px opaque outline when selected.
            gradientDrawable.setColor(0x88FFFFFF & color);
            gradientDrawable.setStroke(1, color);
        } else {
            gradientDrawable.setColor(0x32FFFFFF & color);
        }
        this.setBackground(gradientDrawable);
    }
}
