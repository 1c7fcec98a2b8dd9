/*
 * Stand-in for Cache of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * The memory cache of decoded bitmaps, by request key; the app brings its own.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface Cache {
    Bitmap get(String key);

    void set(String key, Bitmap bitmap);

    int size();

    int maxSize();

    void clearKeyUri(String keyPrefix);
}
