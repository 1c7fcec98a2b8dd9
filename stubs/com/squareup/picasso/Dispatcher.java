/*
 * Stand-in for Dispatcher of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Runs each load on the executor: downloads, decodes with BitmapFactory and scales, then
 * posts the result to the main thread.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import okhttp3.CacheControl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Dispatcher {
    final ExecutorService service;
    final Handler mainThreadHandler;
    final Downloader downloader;

    /**
     * Context, cache and stats are dropped here, so nothing goes into the memory cache and nothing
     * is counted. Picasso's Dispatcher caches decoded bitmaps and records stats.
     */
    public Dispatcher(Context context, ExecutorService service, Handler mainThreadHandler, Downloader downloader, Cache cache, Stats stats) {
        this.service = service;
        this.mainThreadHandler = mainThreadHandler;
        this.downloader = downloader;
    }

    void dispatchSubmit(final Action action) {
        service.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = fetch(action);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Exception failure = error;
            // Each result goes to the main thread alone, and a failure is not retried. Picasso's
            // Dispatcher batches results and can retry.
            mainThreadHandler.post(() -> action.picasso.complete(action, result, failure));
        });
    }

    private Bitmap fetch(Action action) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(action.request.uri.toString());
        if (NetworkPolicy.isOfflineOnly(action.networkPolicy)) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        } else if (!NetworkPolicy.shouldReadFromDiskCache(action.networkPolicy)) {
            builder.cacheControl(new CacheControl.Builder().noCache().build());
        }
        Response response = downloader.load(builder.build());
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            byte[] bytes = body.bytes();
            // The image is decoded at full size before scaling. Picasso samples large images down
            // while decoding.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("Failed to decode stream.");
            }
            return scale(bitmap, action.request);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private static Bitmap scale(Bitmap source, Request request) {
        int width = source.getWidth();
        int height = source.getHeight();
        int targetWidth = request.targetWidth;
        int targetHeight = request.targetHeight;
        if (targetWidth == 0 && targetHeight == 0 || width == 0 || height == 0) {
            return source;
        }
        if (targetWidth == 0) {
            targetWidth = Math.round(width * (targetHeight / (float) height));
        }
        if (targetHeight == 0) {
            targetHeight = Math.round(height * (targetWidth / (float) width));
        }
        int x = 0;
        int y = 0;
        int cropWidth = width;
        int cropHeight = height;
        float scaleX = targetWidth / (float) width;
        float scaleY = targetHeight / (float) height;
        if (request.centerCrop) {
            float scale = Math.max(scaleX, scaleY);
            cropWidth = Math.min(width, Math.round(targetWidth / scale));
            cropHeight = Math.min(height, Math.round(targetHeight / scale));
            x = (width - cropWidth) / 2;
            y = (height - cropHeight) / 2;
            scaleX = scale;
            scaleY = scale;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, x, y, cropWidth, cropHeight, matrix, true);
    }
}
