/*
 * Provides two DINPro number typefaces loaded from the app's assets folder. Each is built by its
 * own XLazy holder, and the getters read that holder.
 */
package com.dalsaria.standard.live.util;

import android.graphics.Typeface;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.xfunc.usage.XLazy;

public final class FontHelper {
    private FontHelper() {
    }

    /**
     * The lambda reads DalsaRiaLive's context only when it runs, not when this class loads.
     */
    private static final XLazy<Typeface> NUM_REGULAR = new XLazy<>(() ->
            TypefaceUtils.load(DalsaRiaLive.getInstance().getContext().getAssets(), "fonts/DINPro_Regular.otf"));
    /**
     * Same as NUM_REGULAR, but loads the medium-weight font file.
     */
    private static final XLazy<Typeface> NUM_MEDIUM = new XLazy<>(() ->
            TypefaceUtils.load(DalsaRiaLive.getInstance().getContext().getAssets(), "fonts/DINPro_Medium.otf"));

    public static Typeface getNumRegular() {
        return NUM_REGULAR.get();
    }

    public static Typeface getNumMedium() {
        return NUM_MEDIUM.get();
    }
}
