/*
 * Stand-in for Utils of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * The main-thread check and the cache key of a request.
 */
package com.squareup.picasso;

import android.os.Looper;

public final class Utils {
    private Utils() {
    }

    public static void checkMain() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }

    /** The address, then the size and crop on their own lines, as the app's disk cache expects. */
    static String createKey(Request request) {
        StringBuilder key = new StringBuilder(request.uri.toString()).append('\n');
        if (request.hasSize()) {
            key.append("resize:").append(request.targetWidth).append('x').append(request.targetHeight).append('\n');
        }
        if (request.centerCrop) {
            key.append("centerCrop\n");
        }
        return key.toString();
    }
}
