/*
 * Stand-in for BitmapImageViewTarget of Glide 4 (com.bumptech.glide.request.target), which no
 * registry here serves with its AndroidX dependencies.
 */
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {
    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
