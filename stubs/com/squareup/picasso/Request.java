/*
 * Stand-in for Request of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * What one load fetches: the address and the size to scale the image to.
 */
package com.squareup.picasso;

import android.net.Uri;

public final class Request {
    public final Uri uri;
    public final int targetWidth;
    public final int targetHeight;
    public final boolean centerCrop;

    private Request(Builder builder) {
        uri = builder.uri;
        targetWidth = builder.targetWidth;
        targetHeight = builder.targetHeight;
        centerCrop = builder.centerCrop;
    }

    public boolean hasSize() {
        return targetWidth != 0 || targetHeight != 0;
    }

    public static final class Builder {
        final Uri uri;
        int targetWidth;
        int targetHeight;
        public boolean centerCrop;

        Builder(Uri uri) {
            this.uri = uri;
        }

        public Builder resize(int targetWidth, int targetHeight) {
            if (targetWidth < 0 || targetHeight < 0) {
                throw new IllegalArgumentException("Width and height must be positive.");
            }
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            return this;
        }

        public Request build() {
            if (centerCrop && targetWidth == 0 && targetHeight == 0) {
                throw new IllegalStateException("Center crop requires calling resize with positive width and height.");
            }
            return new Request(this);
        }
    }
}
