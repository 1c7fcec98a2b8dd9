/*
 * Stand-in for DrawableImageViewTarget of Glide 4 (com.bumptech.glide.request.target), which no
 * registry here serves with its AndroidX dependencies.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageViewTarget extends ImageViewTarget<Drawable> {
    public DrawableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
