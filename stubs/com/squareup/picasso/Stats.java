/*
 * Stand-in for Stats of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Picasso's statistics, which nothing here reads: kept for its constructor only.
 */
package com.squareup.picasso;

public class Stats {
    public Stats(Cache cache) {
    }
}
