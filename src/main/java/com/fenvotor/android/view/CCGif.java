/*
 * Layout-backed view that shows an animated resource in its inner ImageView through Glide.
 * initialize finds the ImageView and loads gifResId, and setGif stores a new id and reloads.
 * loadGif builds a Drawable request with an application-version signature, a 300 ms cross-fade
 * transition and fit-centre downsampling. loadInto adjusts those options to the view's scale type
 * and hands the request to an ImageView target.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideContext;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.util.Util;

import com.fenvotor.android.FenvotorApplication;

import app.util.AppUtils;

/**
 * Wrapped ImageView (layout) that loads a GIF resource into its internal ImageView.
 */
public class CCGif extends CCView {
    public ImageView imageView;
    /**
     * Starts at 0, so an initialize before setGif loads with id 0, and setGif then loads again
     * with the real id.
     */
    public int gifResId;

    public CCGif(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public final void loadGif() {
        // Nothing loads until initialize has found the ImageView; a setGif call made earlier only
        // stores the id.
        if (this.imageView != null) {
            RequestOptions options = new RequestOptions().p(DownsampleStrategy.a, new FitCenter());
            options.z = true;

            RequestManager glide = Glide.d(FenvotorApplication.instance);
            Integer resId = gifResId;
            if (glide == null) {
                // A null request manager ends in a NullPointerException here.
                throw null;
            }
            RequestBuilder req = new RequestBuilder(glide.a_4, glide, Drawable.class, glide.b_5);
            req.i = resId;
            req.k = true;

            // Adding this signature makes Glide's cache key depend on the application version.
            Key signature = ApplicationVersionSignature.a(req.b_5);
            req.a(new RequestOptions().l(signature));
            TransitionOptions transition = new DrawableTransitionOptions();
            DrawableCrossFadeFactory t = new DrawableCrossFadeFactory(300, false);
            AppUtils.checkNotNull(t, "Argument must not be null");
            transition.b_5 = t;
            AppUtils.checkNotNull(transition, "Argument must not be null");
            req.h = transition;
            req.j = false;
            req.a(options);

            loadInto(req, imageView);
        }
    }

    private static void loadInto(RequestBuilder req, ImageView view) {
        Util.a();
        AppUtils.checkNotNull(view, "Argument must not be null");
        RequestOptions requestOptions = req.g;
        // Each scale type maps to a downsample strategy and transform: center crop to CenterCrop,
        // center inside and fit XY to CenterInside, and the three fit modes to FitCenter. Other
        // types keep the options as they are. Each case clones first, so the request's own options
        // object is not modified.
        if (!RequestOptions.f(requestOptions.b_5, 2048) && requestOptions.o && view.getScaleType() != null)
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    requestOptions = requestOptions.clone().g(DownsampleStrategy.b_5, new CenterCrop());
                    break;
                case CENTER_INSIDE:
                    requestOptions = requestOptions.clone().g(DownsampleStrategy.c, new CenterInside());
                    requestOptions.z = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    requestOptions = requestOptions.clone().g(DownsampleStrategy.a, new FitCenter());
                    requestOptions.z = true;
                    break;
                case FIT_XY:
                    requestOptions = requestOptions.clone().g(DownsampleStrategy.c, new CenterInside());
                    requestOptions.z = true;
                    break;
                default:
                    break;
            }
        GlideContext glideContext = req.f_4;
        Class resourceClass = req.d;
        if (glideContext.c == null) {
            throw null;
        } else {
            ImageViewTarget target;
            // loadGif requests Drawable.class, so the DrawableImageViewTarget branch is taken. A
            // Bitmap class gets a bitmap target, and any other class throws
            // IllegalArgumentException.
            if (Bitmap.class.equals(resourceClass)) {
                target = new BitmapImageViewTarget(view);
            } else {
                if (!Drawable.class.isAssignableFrom(resourceClass))
                    throw new IllegalArgumentException("Unhandled class: " + resourceClass + ", try .as*(Class).transcode(ResourceTranscoder)");

                target = new DrawableImageViewTarget(view);
            }

            req.c(target, null, requestOptions);
        }
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        // Looked up after super.initialize, after which the stored id is loaded at once.
        imageView = findViewById(ViewIds.gif_internal);
        this.loadGif();
    }

    @Override
    public int layoutRes() {
        return LayoutRes.cc_gif;
    }

    public void setGif(int resId) {
        gifResId = resId;
        loadGif();
    }
}
