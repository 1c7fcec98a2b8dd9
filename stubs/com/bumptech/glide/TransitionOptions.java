/*
 * Stand-in for TransitionOptions of Glide 4 (com.bumptech.glide), which no registry here serves
 * with its AndroidX dependencies: the transition a request shows its drawable with. Short member
 * name kept as CCGif writes it:
 *   b_5 transitionFactory.
 */
package com.bumptech.glide;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public abstract class TransitionOptions {
    /** transitionFactory. */
    public DrawableCrossFadeFactory b_5;
}
