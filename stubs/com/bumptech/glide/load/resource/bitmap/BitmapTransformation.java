/*
 * Stand-in for BitmapTransformation of Glide 4 (com.bumptech.glide.load.resource.bitmap), which no
 * registry here serves with its AndroidX dependencies. The stand-in keeps the chosen
 * transformation on the request's options and shows the picture at its own size: the ImageView's
 * scale type, from which CCGif picks the transformation, does the fitting.
 */
package com.bumptech.glide.load.resource.bitmap;

public abstract class BitmapTransformation {
}
