/*
 * Stand-in for OkHttp3Downloader (com.jakewharton.picasso:picasso2-okhttp3-downloader), whose jar
 * needs the real Picasso, which no registry here serves: Picasso's Downloader over an OkHttp
 * client.
 */
package com.jakewharton.picasso;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttp3Downloader implements Downloader {
    private final OkHttpClient client;

    public OkHttp3Downloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
