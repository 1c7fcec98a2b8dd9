/*
 * Stand-in for RequestManager of Glide 4 (com.bumptech.glide), which no registry here serves with
 * its AndroidX dependencies. CCGif reads its fields to build a RequestBuilder by hand. Short
 * member names kept as CCGif writes them:
 *   a_4 glide, b_5 context.
 */
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    /** glide. */
    public final Glide a_4;
    /** context. */
    public final Context b_5;

    public RequestManager(Glide glide, Context context) {
        this.a_4 = glide;
        this.b_5 = context;
    }
}
