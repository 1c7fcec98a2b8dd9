/*
 * Stand-in for GifDrawable of Glide 4 (com.bumptech.glide.load.resource.gif), which no registry
 * here serves with its AndroidX dependencies: plays an animated GIF on Android before API 28,
 * where ImageDecoder is missing, through android.graphics.Movie, stretched to its bounds.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF through android.graphics.Movie stretched to its bounds, whereas Glide's GifDrawable
 * decodes frames with its own GIF decoder.
 */
@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable implements Animatable {
    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime;
    private boolean running;

    private GifDrawable(Movie movie) {
        this.movie = movie;
    }

    /** The resource as an animation, or null when it is not an animated GIF. */
    public static GifDrawable decode(Resources res, int id) throws IOException {
        try (InputStream in = new BufferedInputStream(res.openRawResource(id))) {
            Movie movie = Movie.decodeStream(in);
            return movie != null && movie.duration() > 0 ? new GifDrawable(movie) : null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // The time wraps modulo the movie's duration, so the animation repeats without end and a
        // stopped drawable shows its first frame; Glide's GifDrawable follows the GIF's own loop
        // count instead.
        movie.setTime(running ? (int) ((now - startTime) % movie.duration()) : 0);
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
