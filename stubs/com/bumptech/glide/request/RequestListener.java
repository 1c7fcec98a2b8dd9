/*
 * Stand-in for RequestListener of Glide 4 (com.bumptech.glide.request), which no registry here
 * serves with its AndroidX dependencies: told how a load ended. Returning true means the listener
 * has dealt with it, and the target is left alone.
 */
package com.bumptech.glide.request;

public interface RequestListener<R> {
    boolean onLoadFailed(Exception e, Object model);

    boolean onResourceReady(R resource, Object model);
}
