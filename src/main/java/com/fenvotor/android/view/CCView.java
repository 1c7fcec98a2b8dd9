/*
 * Static helpers scale sizes by screen density and a screen-size multiplier, build rounded
 * GradientDrawable backgrounds from themed or reseller colors, and render views into bitmaps with
 * rounded corners. Instances act as a ConstraintLayout base that inflates a layout named by
 * layoutRes() into itself and keeps its own background settings. Most static helpers read
 * resources through CameraSessionController.instance.context, and UIMULTIPLIER reads
 * FenvotorApplication.instance, so both must be set before those helpers run. Each background
 * setter stores one field and then rebuilds the whole drawable from all four fields.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.StyleRes;
import app.camera.config.CameraSessionController;
import app.util.ColorUtils;
import app.util.AppUtils;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.model.reseller.ResellerInfoModel;


public class CCView extends ConstraintLayout {

    /**
     * Inputs to updateBackgroundDrawable, with radius and width in pixels; all start at 0, so
     * setting only the color still gives a square fill with no border.
     */
    public int backgroundColor;
    public int borderColor;
    public int cornerRadius;
    public int borderWidth;

    public CCView(Context context) {
        this(context, null);
    }

    public CCView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static float getScreenDensity() {
        if (FenvotorApplication.instance != null) {
            return FenvotorApplication.instance.getDensity();
        }
        return 1.0f;  // Default density if FenvotorApplication.instance is null
    }

    /**
     * Unlike getScreenDensity(), this requires FenvotorApplication.instance to be set. Sizes are
     * tested from largest down, so the largest supported layout wins, and SMALL is kept when none
     * match.
     */
    public static float UIMULTIPLIER() {
        float multiplier = 1.0f;
        FenvotorApplication.DisplayInfo displayInfo = FenvotorApplication.instance.getDisplayInfo();
        FenvotorApplication.ScreenSize mSize = FenvotorApplication.ScreenSize.SCREENLAYOUT_SIZE_SMALL;
        if (displayInfo.supportsScreenLayout(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            mSize = FenvotorApplication.ScreenSize.SCREENLAYOUT_SIZE_XLARGE;
        } else if (displayInfo.supportsScreenLayout(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            mSize = FenvotorApplication.ScreenSize.SCREENLAYOUT_SIZE_LARGE;
        } else if (displayInfo.supportsScreenLayout(Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
            mSize = FenvotorApplication.ScreenSize.SCREENLAYOUT_SIZE_NORMAL;
        }
        // The ordinal of the chosen size picks the factor: 0 gives 0.75, 2 gives 1.25, 3 gives
        // 1.5, and any other ordinal keeps 1.0.
        switch (mSize.ordinal()) {
            case 0:
                multiplier = 0.75f;
                break;
            case 2:
                multiplier = 1.25f;
                break;
            case 3:
                multiplier = 1.5f;
                break;
            default:
                break;
        }
        return multiplier;
    }

    public static boolean isTablet() {
        // Reads the boolean resource through the camera session's context, so
        // CameraSessionController.instance must already exist.
        return CameraSessionController.instance.context.getResources().getBoolean(BoolRes.isTablet);
    }

    public static void resizeText(final TextView tv, int fontSize) {
        // The dp conversion runs before the null check, so CameraSessionController.instance is
        // needed even when tv is null; the result is scaled by UIMULTIPLIER and set in raw pixels,
        // so TextView applies no further scaling.
        float px = AppUtils.dpToPixels(fontSize, CameraSessionController.instance.context);
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * UIMULTIPLIER());
        }
    }

    public static void resizeView(final View v, int w, int h) {
        if (v != null) {

            // Sizes are scaled by density and UIMULTIPLIER, then truncated: w of 100 at density
            // 2.0 and multiplier 1.25 gives 250 px.
            int width = (int) (w * getScreenDensity() * UIMULTIPLIER());

            int height = (int) (h * getScreenDensity() * UIMULTIPLIER());

            // The cast needs ConstraintLayout params, so the view must sit in a ConstraintLayout
            // or a ClassCastException is thrown; setting the params back requests a new layout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.width = width;
            marginParams.height = height;
            v.setLayoutParams(params);
        }
    }

    public static void resizeHeight(final View v, int h) {
        if (v != null) {

            int height = (int) (h * getScreenDensity() * UIMULTIPLIER());

            // Same cast rule as resizeView; only the height changes, and the width and constraints
            // are kept.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.height = height;
            v.setLayoutParams(params);
        }
    }

    public static void resizeWidth(final View v, int w) {
        if (v != null) {

            int width = (int) (w * getScreenDensity() * UIMULTIPLIER());

            // Same cast rule as resizeView; only the width changes, and the height and constraints
            // are kept.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.width = width;
            v.setLayoutParams(params);
        }
    }

    /**
     * Replaces the background with the themed color, rounded corners and border.
     *
     * @param v view to skin
     */
    public static void skin(final View v) {
        skin(v, true, true, true);
    }

    /**
     * Replaces the background with a rounded drawable of the given color and border.
     *
     * @param v view to skin
     */
    public static void skin(final View v, int bgcolor, float rad, int borderWidth, int bordercolor) {

        // A CCButton has its themeable flag cleared whenever it is skinned here, including through
        // the boolean overload and skinButton.
        if (v instanceof CCButton) {
            ((CCButton) v).themeable = false;
        }

        // A new drawable replaces any existing background; this overload does not check v for
        // null, unlike the boolean one, and rad and borderWidth are in pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgcolor);
        gradientDrawable.setCornerRadius(rad);
        gradientDrawable.setStroke(borderWidth, bordercolor);
        v.setBackground(gradientDrawable);
    }

    /**
     * Replaces the background, optionally using the themed color, rounded corners and border.
     *
     * @param v view to skin
     */
    public static void skin(final View v, boolean background, boolean rounded, boolean border) {
        if (v != null) {

            // Disabled parts fall back to 0: a fully transparent fill, square corners and a
            // zero-width stroke.
            int bgColor = 0;
            if (background) {
                bgColor = BGColor();
            }
            float radius = 0;
            if (rounded) {
                radius = CornerRadius();
            }

            skin(v, bgColor, radius, (border ? BorderWidth() : 0), (border ? BorderColor() : 0));
        }
    }

    public static void skinButton(final Button v) {
        // Fill and stroke share the border color, so the 10 px stroke blends into the fill; radius
        // and stroke are raw pixels, not scaled by density or UIMULTIPLIER.
        skin(v, CCView.BorderColor(), 10, (int) 10f, CCView.BorderColor());
    }

    /**
     * Renders the view into a bitmap and rounds its corners when r is positive.
     *
     * @param v view to render
     * @param r corner radius
     * @return the rendered bitmap
     */
    public static Bitmap toBitmap(final View v, int r) {

        // The bitmap size comes from the layout params, so both must be positive pixel values;
        // MATCH_PARENT and WRAP_CONTENT are negative and make createBitmap throw.
        int w = v.getLayoutParams().width;
        int h = v.getLayoutParams().height;

        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        // Layout the view at its current location and size
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        // Render the view content onto the bitmap
        v.draw(canvas);

        if (r > 0) {
            icon = getRoundedCornerBitmap(icon, r);
        }

        return icon;
    }

    /**
     * Clips the bitmap to rounded corners.
     *
     * @param obm source bitmap
     * @param r corner radius
     * @return the clipped bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap obm, int r) {

        int w = obm.getWidth();
        int h = obm.getHeight();

        Bitmap output = Bitmap.createBitmap(w,
          h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this paint's opaque alpha matters: it marks where the SRC_IN pass below keeps
        // source pixels.
        int color = 0xff424242;
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clearing to transparent leaves everything outside the rounded rect empty, so the corners
        // come out transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, r, r, paint);

        // SRC_IN draws the source only where the rounded mask already has alpha, which clips obm
        // to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(obm, rect, rect, paint);

        return output;
    }

    public static int BGColor() {
        return AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.cameras_grid_view_item_background_color);
    }

    public static int BorderColor() {
        int converted = AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.app_theme_color);
        // A reseller app theme, when present, overrides the themed app color.
        return ResellerInfoModel.isAppTheme(CameraSessionController.instance.context) ? ResellerInfoModel.getAppTheme(CameraSessionController.instance.context) : converted;
    }

    public static float CornerRadius() {
        return CornerRadius(1f);
    }

    public static float CornerRadius(float size) {
        // Example: density 2.0, multiplier 1.5 and size 1 give 10 × 2 × 1.5 = 30 px.
        float r = 10.0f * getScreenDensity();
        r *= UIMULTIPLIER();
        r *= size;
        return r;
    }

    public static int BorderWidth() {
        // Truncated after scaling: density 2.0 and multiplier 1.25 give 7.5, returned as 7 px.
        float r = 3f * getScreenDensity();
        return (int) (r * UIMULTIPLIER());
    }

    public static int ButtonTextStyle() {
        return StyleRes.standard_button_rounded;
    }

    public static int OptionUnSelectColor() {
        // Under a reseller theme, the unselected and disabled colors are both the theme darkened
        // by 0.2, so they match; without one, each has its own themed resource.
        return ResellerInfoModel.isAppTheme(CameraSessionController.instance.context) ? ColorUtils.darkenColor(ResellerInfoModel.getAppTheme(CameraSessionController.instance.context), 0.2f) : AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.main_app_table_view_button_text_color_normal);
    }

    public static int OptionSelectColor() {
        // Under a reseller theme, the selected color is the theme lightened by 0.2, which sets it
        // apart from the darkened unselected color.
        return ResellerInfoModel.isAppTheme(CameraSessionController.instance.context) ? ColorUtils.lightenColor(ResellerInfoModel.getAppTheme(CameraSessionController.instance.context), 0.2f) : AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.main_app_table_view_button_text_color_on);
    }

    public static int OptionDisabledColor() {
        return ResellerInfoModel.isAppTheme(CameraSessionController.instance.context) ? ColorUtils.darkenColor(ResellerInfoModel.getAppTheme(CameraSessionController.instance.context), 0.2f) : AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.main_app_table_view_button_text_color_disabled);
    }

    public static int BodyTextColor() {
        return AppUtils.getThemeColor(CameraSessionController.instance.context, ColorRes.main_app_table_view_button_text_color_normal);
    }

    /**
     * Inflation happens only for a null config, which onFinishInflate passes;
     * onConfigurationChanged passes a non-null one, so children are not inflated a second time.
     */
    public void initialize(Configuration newConfig) {

        // on initial creation
        if (newConfig == null) {

            // get xml part to inflate
            int resId = layoutRes();
            if (resId > 0) {
                LayoutInflater mInflater = (LayoutInflater) getContext()
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mInflater.inflate(resId, this);
            }
        }
    }

    /**
     * Subclasses override this to name the layout inflated into the view; 0, as here, skips
     * inflation.
     */
    public int layoutRes() {
        return 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initialize(newConfig);
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * Unlike View's version, this stores the color and rebuilds a GradientDrawable with the
     * current radius and border instead of setting a plain color.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        updateBackgroundDrawable();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateBackgroundDrawable();
    }

    /**
     * The Integer argument is unboxed into the int field, so null throws NullPointerException; the
     * same holds for setBorderWidth.
     */
    public void setCornerRadius(Integer cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackgroundDrawable();
    }

    public void setBorderWidth(Integer borderWidth) {
        this.borderWidth = borderWidth;
        updateBackgroundDrawable();
    }

    private void updateBackgroundDrawable() {
        // Each call builds a new drawable from all four fields, so any background set another way
        // is discarded.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(borderWidth, borderColor);
        setBackground(gradientDrawable);
    }
}
