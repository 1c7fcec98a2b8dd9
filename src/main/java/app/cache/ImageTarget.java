/*
 * Picasso callback for unsized loads. onSuccess takes the bitmap from the view's drawable, which
 * must be a BitmapDrawable, and reports it through the singleton loader rather than the controller
 * argument. onError does nothing.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class ImageTarget implements Callback {
    public final ImageView view;
    public final Uri uri;

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess() {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        ImageLoader.notifyBitmap(ImageLoader.instance, uri, bitmap);
    }

    public ImageTarget(ImageLoader controller, ImageView imageView, Uri uri) {
        view = imageView;
        this.uri = uri;
    }
}
