/*
 * Glide transformation that redraws a loaded bitmap with rounded corners. transform paints the
 * source through a shader into a pooled bitmap of the same size, and updateDiskCacheKey puts the
 * radius into the cache key.
 */
package com.dalsaria.standard.live.util.imageproxy;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners of a loaded image by the given radius (px).
 */
public class RoundTransform extends BitmapTransformation {

    private final int radius;

    public RoundTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source's size and ignores outWidth and outHeight; a pooled
        // ARGB_8888 bitmap is cleared, so the pixels outside the rounded rectangle stay
        // transparent.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rectangle equals the bitmap's bounds, so the shader maps source pixels one to one
        // and clamping never shows.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With radius 10, each corner is cut on a 10 px arc; a radius of 0 draws the plain
        // rectangle.
        canvas.drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the key, so images rounded with 8 and with 12 are cached
        // separately.
        messageDigest.update(("RoundTransform" + radius).getBytes());
    }
}
