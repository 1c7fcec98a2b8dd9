/*
 * Stand-in for RequestBuilder of Glide 4 (com.bumptech.glide), which no registry here serves with
 * its AndroidX dependencies. It does the load for real on Android's own classes: a drawable
 * resource id is decoded on the calling (main) thread, an animated GIF with ImageDecoder into an
 * AnimatedImageDrawable on API 28 and later (with Movie before it, see GifDrawable), a still
 * picture into a drawable or, for a Bitmap request, with BitmapFactory; the target then shows it
 * and the listener, when one is given, hears how it ended. CCGif builds this class by hand, so
 * its fields stay open. Short member names kept as CCGif writes them:
 *   fields b_5 context, d transcodeClass, f_4 glideContext, g requestOptions,
 *   h transitionOptions, i model, j isDefaultTransitionOptionsSet, k isModelSet;
 *   a(RequestOptions) apply, c(target, listener, options) into.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.util.Util;

import java.io.IOException;

public class RequestBuilder {
    /** context. */
    public final Context b_5;
    /** transcodeClass. */
    public final Class<?> d;
    /** glideContext. */
    public final GlideContext f_4;
    /** requestOptions. */
    public RequestOptions g = new RequestOptions();
    /** transitionOptions: null shows the result at once. */
    public TransitionOptions h;
    /** model: a drawable resource id. */
    public Object i;
    /** isDefaultTransitionOptionsSet. */
    public boolean j = true;
    /** isModelSet. */
    public boolean k;

    public RequestBuilder(Glide glide, RequestManager requestManager, Class<?> transcodeClass, Context context) {
        this.b_5 = context;
        this.d = transcodeClass;
        this.f_4 = glide.glideContext;
    }

    /** apply. */
    public RequestBuilder a(RequestOptions options) {
        if (options == null) {
            throw new NullPointerException("Argument must not be null");
        }
        g = g.clone().apply(options);
        return this;
    }

    /** into: loads the model and hands the result to the target and the listener; the sizing that
     * options name is left to the view (see BitmapTransformation). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ImageViewTarget c(ImageViewTarget target, RequestListener listener, RequestOptions options) {
        Util.a();
        if (target == null) {
            throw new NullPointerException("You must pass in a non null Target");
        }
        if (!k) {
            throw new IllegalArgumentException("You must call #load() before calling #into()");
        }
        Object resource;
        try {
            resource = decode();
        } catch (IOException | RuntimeException e) {
            if (listener == null || !listener.onLoadFailed(e, i)) {
                target.onLoadFailed(e);
            }
            return target;
        }
        if (listener == null || !listener.onResourceReady(resource, i)) {
            target.onResourceReady(resource, h != null ? h.b_5 : null);
        }
        return target;
    }

    private Object decode() throws IOException {
        if (!(i instanceof Integer)) {
            throw new IllegalArgumentException("Unsupported model: " + i);
        }
        Resources res = b_5.getResources();
        int id = (Integer) i;
        if (!Bitmap.class.equals(d)) {
            if (Build.VERSION.SDK_INT >= 28) {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id));
            }
            GifDrawable gif = GifDrawable.decode(res, id);
            if (gif != null) {
                return gif;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Cannot decode resource " + Integer.toHexString(id));
        }
        return Bitmap.class.equals(d) ? bitmap : new BitmapDrawable(res, bitmap);
    }
}
