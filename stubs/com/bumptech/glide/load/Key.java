/*
 * Stand-in for Key of Glide 4 (com.bumptech.glide.load), which no registry here serves with its
 * AndroidX dependencies: what tells one cached version of a load from another.
 */
package com.bumptech.glide.load;

public interface Key {
}
