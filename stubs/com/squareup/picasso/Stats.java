/*
 * Stand-in for Stats of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Counts memory cache hits and misses.
 */
package com.squareup.picasso;

public class Stats {
    final Cache cache;
    public long cacheHits;
    public long cacheMisses;

    public Stats(Cache cache) {
        this.cache = cache;
    }

    synchronized void count(boolean hit) {
        if (hit) {
            cacheHits++;
        } else {
            cacheMisses++;
        }
    }
}
