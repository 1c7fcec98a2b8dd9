/*
 * Stand-in for DownsampleStrategy of Glide 4 (com.bumptech.glide.load.resource.bitmap), which no
 * registry here serves with its AndroidX dependencies: how a picture is sized to its target, kept
 * on the request's options with the transformation (see BitmapTransformation). Short member names
 * kept as CCGif writes them:
 *   a FIT_CENTER, b_5 CENTER_OUTSIDE, c CENTER_INSIDE.
 */
package com.bumptech.glide.load.resource.bitmap;

public final class DownsampleStrategy {
    /** FIT_CENTER. */
    public static final DownsampleStrategy a = new DownsampleStrategy("FIT_CENTER");
    /** CENTER_OUTSIDE. */
    public static final DownsampleStrategy b_5 = new DownsampleStrategy("CENTER_OUTSIDE");
    /** CENTER_INSIDE. */
    public static final DownsampleStrategy c = new DownsampleStrategy("CENTER_INSIDE");

    private final String name;

    private DownsampleStrategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
