/*
 * Stand-in for RequestOptions of Glide 4 (com.bumptech.glide.request), which no registry here
 * serves with its AndroidX dependencies: the settings of one load (signature, sizing and
 * transformation; see BitmapTransformation for what the stand-in does with the last two). Short
 * member names kept as CCGif writes them:
 *   p(strategy, transformation) transform, g(strategy, transformation) optionalTransform,
 *   l(Key) signature, static f(fields, flag) isSet;
 *   fields b_5 fields, o isTransformationAllowed, z isScaleOnlyOrNoTransform.
 */
package com.bumptech.glide.request;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class RequestOptions implements Cloneable {
    private static final int SIGNATURE = 1 << 10;
    private static final int TRANSFORMATION = 1 << 11;

    /** fields: which settings have been set. */
    public int b_5;
    /** isTransformationAllowed. */
    public boolean o = true;
    /** isScaleOnlyOrNoTransform. */
    public boolean z = true;

    private Key signature;
    private DownsampleStrategy downsampleStrategy = DownsampleStrategy.b_5;
    private BitmapTransformation transformation;

    /** isSet. */
    public static boolean f(int fields, int flag) {
        return (fields & flag) != 0;
    }

    /** transform: a transformation the load must apply (the stand-in keeps it; see the top). */
    public RequestOptions p(DownsampleStrategy strategy, BitmapTransformation transformation) {
        return setTransformation(strategy, transformation);
    }

    /** optionalTransform: a transformation applied where the resource allows it. */
    public RequestOptions g(DownsampleStrategy strategy, BitmapTransformation transformation) {
        return setTransformation(strategy, transformation);
    }

    private RequestOptions setTransformation(DownsampleStrategy strategy, BitmapTransformation transformation) {
        this.downsampleStrategy = strategy;
        this.transformation = transformation;
        this.z = false;
        b_5 |= TRANSFORMATION;
        return this;
    }

    /** signature. */
    public RequestOptions l(Key signature) {
        this.signature = signature;
        b_5 |= SIGNATURE;
        return this;
    }

    /** Takes over the settings that other has set. */
    public RequestOptions apply(RequestOptions other) {
        if (f(other.b_5, SIGNATURE)) {
            signature = other.signature;
        }
        if (f(other.b_5, TRANSFORMATION)) {
            downsampleStrategy = other.downsampleStrategy;
            transformation = other.transformation;
            z = other.z;
        }
        o = o && other.o;
        b_5 |= other.b_5;
        return this;
    }

    @Override
    public RequestOptions clone() {
        try {
            return (RequestOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
