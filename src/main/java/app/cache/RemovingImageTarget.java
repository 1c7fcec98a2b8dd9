/*
 * Picasso callback for sized loads. onSuccess takes the bitmap from the view's drawable, which
 * must be a BitmapDrawable, and passes it to notifyBitmap on the singleton loader. onError calls
 * notifyError with a null exception, so the callback hears of failures too.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class RemovingImageTarget implements Callback {
    public final ImageView view;
    public final Uri uri;

    @Override
    public void onError() {
        ImageLoader.notifyError(ImageLoader.instance, uri, null);
    }

    @Override
    public void onSuccess() {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        ImageLoader.notifyBitmap(ImageLoader.instance, uri, bitmap);
    }

    public RemovingImageTarget(ImageLoader controller, ImageView imageView, Uri uri) {
        view = imageView;
        this.uri = uri;
    }
}
