/*
 * Stand-in for Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Loads images: fetches them through the Downloader on the executor, decodes them with
 * BitmapFactory and hands them to ImageViews and Targets on the main thread.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Picasso {
    /** The main thread's handler, on which results are delivered. */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface Listener {
        default void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
        }
    }

    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    public interface RequestTransformer {
        RequestTransformer IDENTITY = request -> request;

        Request transformRequest(Request request);
    }

    public final Cache cache;
    public final Map<Object, Action> targetToAction = new WeakHashMap<>();
    final Dispatcher dispatcher;
    final Listener listener;
    final RequestTransformer requestTransformer;

    public Picasso(Context context, Dispatcher dispatcher, Cache cache, Listener listener,
                   RequestTransformer requestTransformer, List<Object> extraRequestHandlers, Stats stats,
                   Bitmap.Config defaultBitmapConfig, boolean indicatorsEnabled, boolean loggingEnabled) {
        this.dispatcher = dispatcher;
        this.cache = cache;
        this.listener = listener;
        this.requestTransformer = requestTransformer;
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    public RequestCreator load(String path) {
        if (path == null) {
            return new RequestCreator(this, null);
        }
        if (path.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be empty.");
        }
        return load(Uri.parse(path));
    }

    /** Drops the request waiting for this ImageView or Target, if any. */
    public void cancelExistingRequest(Object target) {
        Utils.checkMain();
        Action action = targetToAction.remove(target);
        if (action != null) {
            action.cancel();
        }
    }

    void enqueueAndSubmit(Action action) {
        Object target = action.getTarget();
        if (targetToAction.get(target) != action) {
            cancelExistingRequest(target);
            targetToAction.put(target, action);
        }
        dispatcher.dispatchSubmit(action);
    }

    /** On the main thread: stores and delivers a fetched bitmap, or reports the failure. */
    void complete(Action action, Bitmap bitmap, Exception error) {
        if (action.cancelled) {
            return;
        }
        Object target = action.getTarget();
        if (targetToAction.get(target) == action) {
            targetToAction.remove(target);
        }
        if (bitmap != null) {
            cache.set(action.key, bitmap);
            action.complete(bitmap, LoadedFrom.NETWORK);
        } else {
            action.error();
            if (listener != null) {
                listener.onImageLoadFailed(this, action.request.uri, error);
            }
        }
    }
}
