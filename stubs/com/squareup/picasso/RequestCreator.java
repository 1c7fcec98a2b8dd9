/*
 * Stand-in for RequestCreator of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Gathers the settings of one load and starts it into an ImageView or a Target.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Builds the request and its key, shows a bitmap found in the memory cache at once, and otherwise
 * shows the placeholder and submits an Action through Picasso. Unlike Picasso's class, noFade is
 * never read here. The tag is stored but never handed to the Action, so it plays no part once the
 * load is submitted.
 */
public class RequestCreator {
    private final Picasso picasso;
    public final Request.Builder data;
    public boolean noFade;
    public boolean setPlaceholder = true;
    public Drawable placeholderDrawable;
    private int memoryPolicy;
    private int networkPolicy;
    private Object tag;

    RequestCreator(Picasso picasso, Uri uri) {
        this.picasso = picasso;
        this.data = new Request.Builder(uri);
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
        memoryPolicy |= policy.index;
        for (MemoryPolicy p : additional) {
            memoryPolicy |= p.index;
        }
        return this;
    }

    public RequestCreator networkPolicy(NetworkPolicy policy, NetworkPolicy... additional) {
        networkPolicy |= policy.index;
        for (NetworkPolicy p : additional) {
            networkPolicy |= p.index;
        }
        return this;
    }

    public RequestCreator tag(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Tag invalid.");
        }
        this.tag = tag;
        return this;
    }

    private Drawable placeholder() {
        return setPlaceholder ? placeholderDrawable : null;
    }

    public void into(ImageView target, Callback callback) {
        Utils.checkMain();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (data.uri == null) {
            picasso.cancelExistingRequest(target);
            if (setPlaceholder) {
                target.setImageDrawable(placeholderDrawable);
            }
            return;
        }
        Request request = picasso.requestTransformer.transformRequest(data.build());
        String key = Utils.createKey(request);
        if (MemoryPolicy.shouldReadFromMemoryCache(memoryPolicy)) {
            Bitmap bitmap = picasso.cache.get(key);
            if (bitmap != null) {
                picasso.cancelExistingRequest(target);
                target.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        }
        if (setPlaceholder) {
            target.setImageDrawable(placeholderDrawable);
        }
        picasso.enqueueAndSubmit(new Action(picasso, target, callback, request, key, networkPolicy));
    }

    public void into(Target target) {
        Utils.checkMain();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (data.uri == null) {
            picasso.cancelExistingRequest(target);
            target.onPrepareLoad(placeholder());
            return;
        }
        Request request = picasso.requestTransformer.transformRequest(data.build());
        String key = Utils.createKey(request);
        if (MemoryPolicy.shouldReadFromMemoryCache(memoryPolicy)) {
            Bitmap bitmap = picasso.cache.get(key);
            if (bitmap != null) {
                picasso.cancelExistingRequest(target);
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.MEMORY);
                return;
            }
        }
        target.onPrepareLoad(placeholder());
        picasso.enqueueAndSubmit(new Action(picasso, target, null, request, key, networkPolicy));
    }
}
