/*
 * Loads images from URLs or resources into ImageViews through Glide. Every entry first passes
 * canLoad, so a call with a null context or view, or with an Activity that is already destroyed,
 * is dropped silently.
 */
package com.dalsaria.standard.live.util.imageproxy;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views through Glide; nothing is loaded for a closed screen.
 */
public class LoadImageProxy {

    /**
     * Returns false for a null context or view and for a destroyed Activity, since Glide refuses
     * to start a request for a destroyed Activity; an application context or any other
     * non-Activity context always passes.
     */
    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Same check as the URL variant, with a drawable resource id as the source.
     */
    public static void loadImage(Context context, int resId, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    /**
     * Shows the placeholder while loading and when the URL fails.
     */
    public static void loadImageByDefault(Context context, String url, int placeholder, ImageView imageView) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                    .into(imageView);
        }
    }

    /**
     * The transform reshapes only the loaded image; the placeholder and error drawable are shown
     * as they are.
     */
    public static void loadRoundCornerImage(Context context, String url, int placeholder, ImageView imageView, RoundTransform transform) {
        if (canLoad(context, imageView)) {
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(transform))
                    .into(imageView);
        }
    }
}
