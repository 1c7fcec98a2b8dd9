/*
 * Stand-in for Util of Glide 4 (com.bumptech.glide.util), which no registry here serves with its
 * AndroidX dependencies. Short member name kept as CCGif writes it:
 *   a() assertMainThread.
 */
package com.bumptech.glide.util;

import android.os.Looper;

public final class Util {
    private Util() {
    }

    /** assertMainThread. */
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
}
