package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.view.ids.BoolRes;
import app.view.ids.DimenRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCLogoImageView extends ImageView {
    public CCLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits the reseller logo inside MAX_LOGO_WIDTH x MAX_LOGO_HEIGHT, keeping its aspect ratio. A
     * logo within both limits is returned unscaled. For example, 400x100 with max 200x80 first
     * becomes 320x80; 320 exceeds 200, so it becomes 200x50.
     */
    private Bitmap getAppLogo() {
        Bitmap appLogoBitmap = ResellerInfoModel.getLogoBitmap(this.getContext());
        if (appLogoBitmap != null) {
            // If greater than width or height, shrink the bitmap to the max width/height
            float orgLogoWidth = appLogoBitmap.getWidth();
            float orgLogoHeight = appLogoBitmap.getHeight();
            float maxLogoWidth = this.getContext().getResources().getDimension(DimenRes.MAX_LOGO_WIDTH);
            float maxLogoHeight = this.getContext().getResources().getDimension(DimenRes.MAX_LOGO_HEIGHT);
            float newLogoWidth = 0;
            float newLogoHeight = 0;
            // The height is the limiting factor
            if (orgLogoHeight > maxLogoHeight) {
                float factor = orgLogoHeight / maxLogoHeight;
                newLogoWidth = orgLogoWidth / factor;
                newLogoHeight = orgLogoHeight / factor;
                // If the new width is greater than the max width, scale again on the original size
                if (newLogoWidth > maxLogoWidth) {
                    factor = orgLogoWidth / maxLogoWidth;
                    newLogoWidth = orgLogoWidth / factor;
                    newLogoHeight = orgLogoHeight / factor;
                }
            }
            else {
                // The width is the limiting factor
                if (orgLogoWidth > maxLogoWidth) {
                    float factor = orgLogoWidth / maxLogoWidth;
                    newLogoWidth = orgLogoWidth / factor;
                    newLogoHeight = orgLogoHeight / factor;
                    // If the new height is greater than the max height, scale again on the original size
                    if (newLogoHeight > maxLogoHeight) {
                        factor = orgLogoHeight / maxLogoHeight;
                        newLogoWidth = orgLogoWidth / factor;
                        newLogoHeight = orgLogoHeight / factor;
                    }
                }
            }
            // If we have valid sizes, scale the appLogoBitmap
            if ((newLogoWidth > 0) && (newLogoHeight > 0)) {
                // Sizes are truncated to int, and the scaled bitmap is not filtered.
                appLogoBitmap = Bitmap.createScaledBitmap(appLogoBitmap, (int) newLogoWidth, (int) newLogoHeight, false);
            }
        }
        return appLogoBitmap;
    }
    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // Fetches and rescales the logo on every layout pass. Non-reseller builds keep the image
        // and background they already have.
        super.onLayout(changed, left, top, right, bottom);

        // Update this control to use the Reseller App Logo and Theme where applicable
        if (this.getContext().getResources().getBoolean(BoolRes.RESELLER_APP) == true) {
            if (ResellerInfoModel.getLogoBitmap(this.getContext()) != null) {
                this.setImageBitmap(this.getAppLogo());
            }
            if (ResellerInfoModel.hasAppTheme(this.getContext())) {
                this.setBackgroundColor(ResellerInfoModel.getAppTheme(this.getContext()));
            }
        }
    }
}
