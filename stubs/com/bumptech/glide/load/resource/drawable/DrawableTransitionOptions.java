/*
 * Stand-in for DrawableTransitionOptions of Glide 4 (com.bumptech.glide.load.resource.drawable),
 * which no registry here serves with its AndroidX dependencies.
 */
package com.bumptech.glide.load.resource.drawable;

import com.bumptech.glide.TransitionOptions;

public final class DrawableTransitionOptions extends TransitionOptions {
}
