/*
 * Stand-in for GlideContext of Glide 4 (com.bumptech.glide), which no registry here serves with
 * its AndroidX dependencies: the application context as Glide holds it. Short member name kept as
 * CCGif writes it:
 *   c imageViewTargetFactory. CCGif builds its target itself and only checks that this is set,
 *     so here it is a plain marker.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;

public class GlideContext extends ContextWrapper {
    /** imageViewTargetFactory. */
    public final Object c = new Object();

    public GlideContext(Context base) {
        super(base);
    }
}
