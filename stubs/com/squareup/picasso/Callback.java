/*
 * Stand-in for Callback of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Told when a load into an ImageView ends.
 */
package com.squareup.picasso;

public interface Callback {
    void onError();

    void onSuccess();
}
