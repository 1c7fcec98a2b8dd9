/*
 * Stand-in for ImageViewTarget of Glide 4 (com.bumptech.glide.request.target), which no registry
 * here serves with its AndroidX dependencies: shows a load's result in an ImageView, through the
 * request's transition where it has one, and starts it when it is animated.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public abstract class ImageViewTarget<Z> {
    protected final ImageView view;

    public ImageViewTarget(ImageView view) {
        if (view == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.view = view;
    }

    public void onResourceReady(Z resource, DrawableCrossFadeFactory transition) {
        if (transition != null && resource instanceof Drawable) {
            view.setImageDrawable(transition.build(view.getDrawable(), (Drawable) resource));
        } else {
            setResource(resource);
        }
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    /** With no error picture set, a failed load leaves the view empty. */
    public void onLoadFailed(Exception e) {
        setResource(null);
    }

    protected abstract void setResource(Z resource);
}
