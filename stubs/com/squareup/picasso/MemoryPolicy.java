/*
 * Stand-in for MemoryPolicy of Picasso (com.squareup.picasso), which no registry here serves as a jar.
 * Written from the project's callers, with the members they use (some of Picasso's own insides,
 * which the app builds by hand, among them).
 * Whether a load may read the memory cache.
 */
package com.squareup.picasso;

public enum MemoryPolicy {
    NO_CACHE(1 << 0);

    final int index;

    MemoryPolicy(int index) {
        this.index = index;
    }

    static boolean shouldReadFromMemoryCache(int memoryPolicy) {
        return (memoryPolicy & NO_CACHE.index) == 0;
    }
}
