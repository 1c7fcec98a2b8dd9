/*
 * Wraps a Picasso instance to load images into views or offscreen ImageViews, routing each result
 * back to a per-Uri ImageCallback. load registers the callback and builds an uncached request on
 * the UI thread. The ImageTarget or RemovingImageTarget attached to that request calls
 * notifyBitmap or notifyError, which drop the offscreen view and the callback. DiskBitmapCache
 * keeps decoded bitmaps in an in-memory map shared with the loader and as PNG files in the app
 * cache directory, named by cacheFileName.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;
import com.squareup.picasso.Target;
import com.squareup.picasso.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageLoader {
    public static volatile ImageLoader instance = new ImageLoader();

    /**
     * Offscreen views made by loadWithContext, keyed by Uri string and dropped once the load ends
     * or is cancelled.
     */
    public HashMap<String, ImageView> viewsByUrl = new HashMap<>();
    /**
     * In-memory layer of DiskBitmapCache, keyed by the cache key.
     */
    public HashMap<String, Bitmap> bitmapsByKey = new HashMap<>();
    /**
     * At most one callback per Uri; a newer load for the same Uri replaces the older one.
     */
    public HashMap<Uri, ImageCallback> callbacks = new HashMap<>();

    /**
     * Must be set from outside this class before cancel, evict or any load.
     */
    public Picasso picasso;

    //    Static controller methods

    public static String cacheFileName(ImageLoader controller, String string) {
        // Cuts the key at resize, strips non-alphanumerics and drops the first 15 characters:
        // 0123456789abcdef-ghresize=200x200 becomes 0123456789abcdefgh, then fgh.png. Keys that
        // differ only after resize share one file, and a key with fewer than 15 alphanumerics left
        // throws.
        int index = string.indexOf("resize");

        if (index >= 0) {
            string = string.substring(0, index);
        }

        string = string.replaceAll("[^A-Za-z0-9]", "");
        string = string.substring(15);

        return String.format("%s.png", string);
    }

    /**
     * Drops the offscreen view without cancelling, then passes the callback its own retry time.
     * The callback is removed only if it is still the one that failed, so a callback registered
     * again for the same Uri inside onFailed survives.
     */
    public static void notifyError(ImageLoader controller, Uri uri, Exception error) {
        controller.removeView(uri, false);

        if (controller.callbacks.containsKey(uri)) {
            ImageCallback failedCallback = controller.callbacks.get(uri);
            failedCallback.onFailed(error, failedCallback.getRetryTime());
            if (controller.callbacks.get(uri) == failedCallback) {
                controller.callbacks.remove(uri);
            }
        }
    }

    /**
     * Unlike notifyError, removes the callback unconditionally after onLoaded.
     */
    public static void notifyBitmap(ImageLoader controller, Uri uri, Bitmap bitmap) {
        controller.removeView(uri, false);

        if (controller.callbacks.containsKey(uri)) {
            controller.callbacks.get(uri).onLoaded(bitmap);
            controller.callbacks.remove(uri);
        }
    }



    public ImageLoader() {
    }

    /**
     * The offline network policy serves the image only from cache. With both sizes positive it is
     * resized and centre-cropped; zero or negative in either dimension loads it at full size into
     * the given Target.
     */
    public void loadOffline(String uri, int width, int height, Target listener) {
        NetworkPolicy memoryPolicy = NetworkPolicy.OFFLINE;
        RequestCreator builder;

        if (width > 0 && height > 0) {
            builder = picasso.load(uri);
            builder.networkPolicy(memoryPolicy);
            builder.data.resize(width, height);
            builder.data.centerCrop = true;
        } else {
            builder = picasso.load(uri);
            builder.networkPolicy(memoryPolicy);
        }

        builder.into(listener);
    }

    /**
     * Drops the offscreen view and callback for the Uri, then cancels every pending Picasso action
     * whose request has that Uri. Throws NullPointerException when picasso is unset, and Picasso's
     * checkMain rejects calls off the main thread.
     */
    public void cancel(Uri uri) {
        this.removeView(uri, false);

        if (callbacks.containsKey(uri)) {
            callbacks.remove(uri);
        }

        Picasso pic = picasso;

        if (pic == null) {
            throw null;
        }

        Utils.checkMain();
        // Iterates a copy because cancelExistingRequest removes entries from targetToAction.
        ArrayList<com.squareup.picasso.Action> actions = new ArrayList<>(pic.targetToAction.values());
        for (int i = 0, n = actions.size(); i < n; i++) {
            com.squareup.picasso.Action action = actions.get(i);

            if (action.request.uri.equals(uri)) {
                pic.cancelExistingRequest(action.getTarget());
            }
        }
    }

    /**
     * A null string returns without effect. Otherwise the parsed Uri's string form is cleared from
     * Picasso's cache, which also removes prefixed variants when that cache is a DiskBitmapCache.
     */
    public void evict(String uri) {
        if (uri == null) return;

        Picasso pic = picasso;

        if (pic == null) {
            throw null;
        }

        Uri parsedUri = Uri.parse(uri);

        if (parsedUri == null) {
            throw new IllegalArgumentException("uri == null");
        }

        pic.cache.clearKeyUri(parsedUri.toString());
    }

    /**
     * The callback is stored before the request is posted to the UI thread, replacing any earlier
     * one for the Uri; a null callback leaves an existing one in place.
     */
    public void load(final Uri uri, final ImageView imageView, final int width, final int height, final ImageCallback callback) {
        if (callback != null) {
            callbacks.put(uri, callback);
        }

        (AppUtils.INSTANCE).runOnUiThread(new AppUtils.Task() {
            @Override
            public void run() {
                if (width > 0 && height > 0) {
                    RequestCreator builder = picasso.load(uri);
                    // Both policies bypass caches, so every load fetches anew. The view's current
                    // drawable is kept as the placeholder with no fade, so the old image stays
                    // until the new one lands.
                    builder.memoryPolicy(MemoryPolicy.NO_CACHE);
                    builder.networkPolicy(NetworkPolicy.NO_CACHE);
                    Drawable placeholder = imageView.getDrawable();
                    // Throws if the builder was already told to use no placeholder.
                    if (!builder.setPlaceholder) {
                        throw new IllegalStateException("Already explicitly declared as no placeholder.");
                    }
                    builder.placeholderDrawable = placeholder;
                    builder.noFade = true;
                    builder.data.resize(width, height);
                    builder.data.centerCrop = true;
                    builder.tag(uri);
                    // Sized loads report errors through RemovingImageTarget; unsized ones use
                    // ImageTarget, whose onError does nothing, so their callback hears only of
                    // success.
                    builder.into(imageView, new RemovingImageTarget(ImageLoader.this, imageView, uri));
                } else {
                    RequestCreator builder = picasso.load(uri);
                    builder.memoryPolicy(MemoryPolicy.NO_CACHE);
                    builder.networkPolicy(NetworkPolicy.NO_CACHE);
                    Drawable placeholder = imageView.getDrawable();
                    if (!builder.setPlaceholder) {
                        throw new IllegalStateException("Already explicitly declared as no placeholder.");
                    }
                    builder.placeholderDrawable = placeholder;
                    builder.noFade = true;
                    builder.tag(uri);
                    builder.into(imageView, new ImageTarget(ImageLoader.this, imageView, uri));
                }
            }
        });
    }

    /**
     * Reuses the offscreen ImageView for this Uri or creates and records one, so a load needs no
     * visible view; a later notify or cancel removes it.
     */
    public void loadWithContext(Context context, Uri imageUri, int width, int height, ImageCallback callback) {
        ImageView imageView = viewsByUrl.get(imageUri.toString());

        if (imageView == null) {
            imageView = new ImageView(context);
            viewsByUrl.put(imageUri.toString(), imageView);
        }

        this.load(imageUri, imageView, width, height, callback);
    }

    /**
     * Acts only on a Uri with a recorded view. cancelRequest true also cancels the request; the
     * notify paths pass false because the load is already over.
     */
    public void removeView(Uri uri, boolean cancelRequest) {
        if (uri != null) {
            ImageView imageView = viewsByUrl.get(uri.toString());

            if (imageView != null) {
                viewsByUrl.remove(uri.toString());

                if (cancelRequest) {
                    this.cancel(uri);
                }
            }
        }
    }


    /**
     * Two-level cache: bitmapsByKey in memory, and PNG files on disk named by cacheFileName.
     */
    public class DiskBitmapCache implements com.squareup.picasso.Cache {
        public final File cacheDir;

        public DiskBitmapCache(Context context, ImageCacheHolder holder) {
            File dir = new File(context.getApplicationContext().getCacheDir(), "cc-picasso-cache");

            if (!dir.exists()) {
                // If the directory cannot be created, cacheDir is null and files are then resolved
                // from the bare file name.
                dir = dir.mkdirs() ? dir : null;
            }
            cacheDir = dir;
        }

        @Override
        public Bitmap get(String key) {
            Bitmap bitmap;

            // Memory is checked first; a disk hit is decoded and copied into memory, and a miss
            // returns null.
            if (bitmapsByKey.containsKey(key)) {
                bitmap = bitmapsByKey.get(key);
            } else {
                File file = new File(cacheDir, cacheFileName(ImageLoader.this, key));
                String path = file.getAbsolutePath();
                bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;

                if (bitmap != null) {
                    bitmapsByKey.put(key, bitmap);
                }
            }

            return bitmap;
        }

        @Override
        public void set(String key, Bitmap bitmap) {
            String cacheFile;

            if (bitmap != null) {
                cacheFile = new File(cacheDir, cacheFileName(ImageLoader.this, key)).getAbsolutePath();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();

                if (cacheFile != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        try {
                            fos.write(bytes, 0, bytes.length);
                        } finally {
                            fos.close();
                        }
                    }
                    catch (IOException e) {
                        // A write failure is only printed; the bitmap is still kept in memory
                        // below.
                        e.printStackTrace();
                    }
                }

                bitmapsByKey.put(key, bitmap);
            }
        }

        @Override
        public void clearKeyUri(String key) {
            File cacheFile_;

            cacheFile_ = new File(cacheDir, cacheFileName(ImageLoader.this, key));
            if (cacheFile_.delete()) {
                Context context = CameraSessionController.instance.context;
                LogHelper.logMessage(context, "cc-picasso-cache", "Successfully Deleted Picasso");
            }
            bitmapsByKey.remove(key);
            // Also drops entries whose key starts with the cleared key and deletes their files;
            // removing through the iterator avoids ConcurrentModificationException.
            Iterator<String> it = bitmapsByKey.keySet().iterator();
            while (it.hasNext()) {
                String storedKey = it.next();
                if (storedKey.startsWith(key)) {
                    new File(cacheDir, cacheFileName(ImageLoader.this, storedKey)).delete();
                    it.remove();
                }
            }
        }

        @Override
        public int size() {
            // Counts files on disk, not bytes or in-memory entries; an unreadable directory gives
            // 0.
            String[] children = cacheDir.list();
            return children != null ? children.length : 0;
        }

        @Override
        public int maxSize() {
            // Fixed value, independent of the file count that size returns.
            return 1000;
        }
    }

    /**
     * notifyError reads getRetryTime and hands it straight back to onFailed.
     */
    public interface ImageCallback {
        long getRetryTime();

        void onFailed(Exception error, long milliseconds);

        void onLoaded(Bitmap bitmap);
    }
}
