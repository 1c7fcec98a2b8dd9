package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import b.c.a.c;
import b.c.a.e;
import b.c.a.h_2;
import b.c.a.i_2;
import b.c.a.m.g_2;
import b.c.a.m.p.b.j_2;
import b.c.a.m.p.b.n_2;
import b.c.a.q.d;
import b.c.a.q.g.b_2;

import com.fenvotor.android.FenvotorApplication;

import app.util.AppUtils;

/**
 * Wrapped ImageView (layout) that loads a GIF resource into its internal ImageView.
 */
public class CCGif extends CCView {
    public ImageView imageView;
    public int gifResId;

    public CCGif(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Does nothing until initialize has found the internal ImageView. setGif called before then
     * only stores the id, and initialize loads it later.
     */
    public final void loadGif() {
        if (this.imageView != null) {
            d options = new d().p(j_2.a, new n_2());
            options.z = true;

            // Loads through the application instance rather than this view's context.
            i_2 glide = c.d(FenvotorApplication.instance);
            Integer resId = gifResId;
            if (glide == null) {
                throw null;
            }
            h_2 req = new h_2(glide.a_4, glide, Drawable.class, glide.b_5);
            req.i = resId;
            req.k = true;

            g_2 signature = b.c.a.r.a.a(req.b_5);
            req.a(new d().l(signature));
            b.c.a.j_2 transition = new b.c.a.m.p.d.c();
            // A 300 ms transition is built and attached to the request; both checks reject null.
            b.c.a.q.h.a t = new b.c.a.q.h.a(300, false);
            AppUtils.checkNotNull(t, "Argument must not be null");
            transition.b_5 = t;
            AppUtils.checkNotNull(transition, "Argument must not be null");
            req.h = transition;
            req.j = false;
            req.a(options);

            loadInto(req, imageView);
        }
    }

    /**
     * The ImageView's scale type picks which options are applied. Each listed case replaces the
     * local options with a changed clone, and other scale types keep them as they are.
     */
    private static void loadInto(h_2 req, ImageView view) {
        b.c.a.s.i_2.a();
        AppUtils.checkNotNull(view, "Argument must not be null");
        d requestOptions = req.g;
        if (!d.f(requestOptions.b_5, 2048) && requestOptions.o && view.getScaleType() != null)
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    requestOptions = requestOptions.clone().g(j_2.b_5, new b.c.a.m.p.b.g_2());
                    break;
                case CENTER_INSIDE:
                    requestOptions = requestOptions.clone().g(j_2.c, new b.c.a.m.p.b.h_2());
                    requestOptions.z = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    requestOptions = requestOptions.clone().g(j_2.a, new n_2());
                    requestOptions.z = true;
                    break;
                case FIT_XY:
                    requestOptions = requestOptions.clone().g(j_2.c, new b.c.a.m.p.b.h_2());
                    requestOptions.z = true;
                    break;
                default:
                    break;
            }
        e glideContext = req.f_4;
        Class resourceClass = req.d;
        if (glideContext.c == null) {
            throw null;
        } else {
            b.c.a.q.g.d target;
            // A Bitmap resource class and a Drawable-assignable class get different targets. Any
            // other class throws IllegalArgumentException.
            if (Bitmap.class.equals(resourceClass)) {
                target = new b_2(view);
            } else {
                if (!Drawable.class.isAssignableFrom(resourceClass))
                    throw new IllegalArgumentException("Unhandled class: " + resourceClass + ", try .as*(Class).transcode(ResourceTranscoder)");

                target = new b.c.a.q.g.c(view);
            }

            req.c(target, null, requestOptions);
        }
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        // Must be found before loadGif, which skips loading while imageView is null.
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
