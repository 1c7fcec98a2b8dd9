/*
 * Stand-in for FitCenter of Glide 4 (com.bumptech.glide.load.resource.bitmap), which no registry here
 * serves with its AndroidX dependencies (see BitmapTransformation).
 */
package com.bumptech.glide.load.resource.bitmap;

public class FitCenter extends BitmapTransformation {
}
