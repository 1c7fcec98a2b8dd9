/*
 * Stand-in for DrawableCrossFadeFactory of Glide 4 (com.bumptech.glide.request.transition), which
 * no registry here serves with its AndroidX dependencies: fades a newly loaded drawable in over
 * what the view showed before (or over nothing), in the given time. With cross-fading off the old
 * drawable stays fully drawn beneath the new one.
 */
package com.bumptech.glide.request.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class DrawableCrossFadeFactory {
    private final int duration;
    private final boolean crossFadeEnabled;

    public DrawableCrossFadeFactory(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    public Drawable build(Drawable previous, Drawable current) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                previous != null ? previous : new ColorDrawable(Color.TRANSPARENT), current});
        transition.setCrossFadeEnabled(crossFadeEnabled);
        transition.startTransition(duration);
        return transition;
    }
}
