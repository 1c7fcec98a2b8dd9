/*
 * Draws an icon over two blurred, whitened copies of itself: a shadow blurred with the full radius
 * and a glow blurred with a third of it. It cross-fades between them as an offset moves from 0 to
 * 1. onSizeChanged and setIcon set the icon bounds and rebuild both copies through
 * updateBlurBitmaps, which renders each one with drawBlurredIcon using RenderScript objects shared
 * statically by all instances. setOffset eases its input, scales the view, sets the two alphas and
 * the vertical shift, and requests the redraw that onDraw performs.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

public final class BlurredIconView extends ImageView {

    /**
     * Shared by every instance and created on first use inside drawBlurredIcon, so the
     * RenderScript context and the blur script are built only once while these fields stay set.
     */
    public static RenderScript renderScript;
    public static ScriptIntrinsicBlur blurScript;
    public static final androidx.interpolator.view.animation.FastOutSlowInInterpolator interpolator;
    public final Rect iconBounds;
    public final RectF drawBounds;
    public final Paint paint;
    public Bitmap shadowBitmap;
    public Bitmap glowBitmap;
    public int shadowAlpha;
    public int glowAlpha;
    public float iconOffsetY;

    public final float radius;
    public Drawable icon;

    public float glowRadius;
    public int padding;
    public float offset;
    public float maxBlur;
    public float minBlur;
    public float minScale;

    /**
     * Paints the icon into bitmap, then blurs that bitmap in place with the given radius. The
     * shift by padding minus the icon's left and top is zero when iconBounds was set by
     * onSizeChanged, for example padding 12 and left 12.
     */
    public final void drawBlurredIcon(Bitmap bitmap, Canvas canvas, float radius) {
        canvas.setBitmap(bitmap);
        canvas.translate((float) this.padding - (float) this.iconBounds.left, (float) this.padding - (float) this.iconBounds.top);
        Drawable icon = this.icon;
        if (icon != null) {
            icon.draw(canvas);
        }

        Context context = this.getContext();
        RenderScript mScript;

        if (renderScript == null) {
            mScript = RenderScript.create(context.getApplicationContext());
            renderScript = mScript;
        }

        mScript = renderScript;

        context = this.getContext();
        ScriptIntrinsicBlur blur;
        if (blurScript == null) {
            if (renderScript == null) {
                renderScript = RenderScript.create(context.getApplicationContext());
            }

            RenderScript blurRenderScript = renderScript;
            // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps that updateBlurBitmaps
            // creates.
            blurScript = ScriptIntrinsicBlur.create(blurRenderScript, Element.U8_4(blurRenderScript));
        }

        blur = blurScript;

        // Blur the bitmap in place; RenderScript allows radii up to 25.
        Allocation inAlloc = Allocation.createFromBitmap(mScript, bitmap);
        // The blur writes to a second allocation of the same type, whose result is copied back
        // into bitmap; both allocations are then destroyed to free their native memory.
        Allocation outputAlloc = Allocation.createTyped(mScript, inAlloc.getType());
        blur.setRadius(kotlin.ranges.RangesKt.coerceIn(radius, 0.0F, 25.0F));
        blur.setInput(inAlloc);
        blur.forEach(outputAlloc);
        outputAlloc.copyTo(bitmap);
        inAlloc.destroy();
        outputAlloc.destroy();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // The blurred copies are drawn shifted down by iconOffsetY. Restoring the canvas before
        // drawing the icon keeps the icon itself at its own bounds, without that shift.
        canvas.translate(this.drawBounds.left, this.drawBounds.top + this.iconOffsetY);
        if (this.shadowBitmap != null && this.glowBitmap != null) {
            this.paint.setAlpha(this.shadowAlpha);
            canvas.drawBitmap(this.shadowBitmap, 0.0F, 0.0F, this.paint);
            this.paint.setAlpha(this.glowAlpha);
            canvas.drawBitmap(this.glowBitmap, 0.0F, 0.0F, this.paint);
        }
        canvas.restoreToCount(saveCount);
        Drawable icon = this.icon;
        if (icon != null) {
            icon.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The icon is inset by padding on every side while the blurred bitmaps cover the whole
        // view, which leaves room for the blur to spread; w = 100 with padding 12 gives icon
        // bounds from 12 to 88.
        this.iconBounds.set(this.padding, this.padding, w - this.padding, h - this.padding);
        this.drawBounds.set(0.0F, 0.0F, (float) w, (float) h);
        Drawable icon = this.icon;
        if (icon != null) {
            icon.setBounds(this.iconBounds);
        }

        this.updateBlurBitmaps();
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable value) {
        this.icon = value;
        Drawable icon = this.icon;
        if (icon != null) {
            icon.setBounds(this.iconBounds);
        }

        this.updateBlurBitmaps();
    }

    public final void updateBlurBitmaps() {
        Drawable icon = this.icon;
        // Does nothing until there is an icon and the view has a non-zero size, so the setIcon
        // call from the constructor builds no bitmaps.
        if (icon != null && this.drawBounds.width() != 0.0F && this.drawBounds.height() != 0.0F) {
            this.shadowBitmap = Bitmap.createBitmap((int) this.drawBounds.width(), (int) this.drawBounds.height(), Bitmap.Config.ARGB_8888);
            this.glowBitmap = Bitmap.createBitmap((int) this.drawBounds.width(), (int) this.drawBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            this.drawBlurredIcon(this.shadowBitmap, canvas, this.radius);
            this.drawBlurredIcon(this.glowBitmap, canvas, this.glowRadius);
        }
    }

    public final float getOffset() {
        return this.offset;
    }

    public final void setOffset(float value) {
        // The input is clamped to 0..1 and then eased. Offset 0 gives scale 1, shadow alpha 255,
        // glow alpha 0 and iconOffsetY 16 + 8 = 24; offset 1 gives scale 0.85, shadow alpha 0,
        // glow alpha 255 and iconOffsetY 8.
        this.offset = interpolator.getInterpolation(kotlin.ranges.RangesKt.coerceIn(value, 0.0F, 1.0F));
        float scale = this.minScale + (1.0F - this.minScale) * (1.0F - this.offset);
        super.setScaleX(scale);
        super.setScaleY(scale);
        // Cross-fade from the shadow bitmap to the glow bitmap as the offset grows.
        this.shadowAlpha = 255 - (this.glowAlpha = (int) (255 * this.offset));
        this.iconOffsetY = (1.0F - this.offset) * this.maxBlur + this.minBlur;
        this.postInvalidateOnAnimation();
    }

    public BlurredIconView(Context context, Drawable icon, float radius) {
        super(context);
        this.radius = radius;
        // Both alphas start at 255, so until setOffset is called the glow is drawn fully over the
        // shadow.
        this.glowAlpha = 255;
        this.shadowAlpha = 255;
        this.minBlur = 8.0F;
        this.maxBlur = 16.0F;
        this.minScale = 0.85F;
        // With radius 12 the glow blur radius is about 4; the padding is the radius truncated to
        // an int, here 12.
        this.glowRadius = 0.3333F * this.radius;
        this.padding = (int) this.radius;
        this.iconBounds = new Rect();
        this.drawBounds = new RectF();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Only the blurred bitmaps are drawn with this paint, so
        // its colour filter leaves the icon's own colours as they are.
        this.paint = new Paint(1);
        this.setIcon(icon);
        // Pushes every colour channel to white while keeping the alpha.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 500.0F, 0.0F, 1.0F, 0.0F, 0.0F, 500.0F, 0.0F, 0.0F, 1.0F, 0.0F, 500.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        this.paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    static {
        interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    }

}
