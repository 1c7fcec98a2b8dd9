/*
 * Stand-in for Downloader of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Fetches the bytes of an image over HTTP.
 */
package com.squareup.picasso;

import java.io.IOException;

import okhttp3.Response;

public interface Downloader {
    Response load(okhttp3.Request request) throws IOException;
}
