/*
 * Holds a reference to the ImageLoader and is typed as a Picasso listener; DiskBitmapCache's
 * constructor accepts one.
 */
package app.cache;

import com.squareup.picasso.Picasso;

public class ImageCacheHolder implements Picasso.Listener {
    public final ImageLoader imageLoader;

    public ImageCacheHolder(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
