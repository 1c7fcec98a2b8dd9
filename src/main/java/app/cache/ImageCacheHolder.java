package app.cache;

import b.m.a.r;

/**
 * Holds the loader given at construction. The field is final and never reassigned.
 */
public class ImageCacheHolder implements r.c {
    public final ImageLoader imageLoader;

    public ImageCacheHolder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
