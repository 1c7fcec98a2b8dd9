/*
 * Stand-in for Action of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * One load under way for an ImageView or a Target, with the callback to tell.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class Action {
    final Picasso picasso;
    public final Request request;
    final String key;
    final int networkPolicy;
    private final Object target;
    private Callback callback;
    boolean cancelled;

    Action(Picasso picasso, Object target, Callback callback, Request request, String key, int networkPolicy) {
        this.picasso = picasso;
        this.target = target;
        this.callback = callback;
        this.request = request;
        this.key = key;
        this.networkPolicy = networkPolicy;
    }

    public Object getTarget() {
        return target;
    }

    void cancel() {
        cancelled = true;
        callback = null;
    }

    void complete(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (target instanceof ImageView) {
            ImageView view = (ImageView) target;
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            ((Target) target).onBitmapLoaded(bitmap, from);
        }
    }

    void error() {
        if (target instanceof ImageView) {
            if (callback != null) {
                callback.onError();
            }
        } else {
            ((Target) target).onBitmapFailed(null);
        }
    }
}
