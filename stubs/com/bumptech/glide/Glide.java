/*
 * Stand-in for Glide (com.bumptech.glide.Glide, Glide 4), which no registry here serves with its
 * AndroidX dependencies. Written from the one caller, CCGif, which inlines Glide's
 * with(context).load(resId).transition(...).apply(...).into(view); the loading itself is done by
 * RequestBuilder on Android's own decoders. Short member name kept as CCGif writes it:
 *   d(Context) with(Context): the request manager of the application.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private static Glide glide;

    final GlideContext glideContext;
    private final RequestManager requestManager;

    private Glide(Context context) {
        glideContext = new GlideContext(context);
        requestManager = new RequestManager(this, context);
    }

    /** with(Context). */
    public static RequestManager d(Context context) {
        if (context == null) {
            throw new NullPointerException("You cannot start a load on a null Context");
        }
        return get(context).requestManager;
    }

    /** The one instance for the application that the context belongs to. */
    public static synchronized Glide get(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (glide == null || glide.glideContext.getBaseContext() != application) {
            glide = new Glide(application);
        }
        return glide;
    }
}
