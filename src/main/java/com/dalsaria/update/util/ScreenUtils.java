package com.dalsaria.update.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a 1920x1080 screen to the real display.
 */
public class ScreenUtils {

    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    private static float scaleX = 1f;
    private static float scaleY = 1f;
    private static float scaledDensity = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        scaleX = w / DESIGN_WIDTH;
        scaleY = h / DESIGN_HEIGHT;
        scaledDensity = dm.scaledDensity > 0 ? dm.scaledDensity : 1f;
    }

    public static int scaleX(int px) {
        return Math.round(px * scaleX);
    }

    public static int scaleY(int px) {
        return Math.round(px * scaleY);
    }

    /**
     * A text size given in design pixels, as the sp value TextView.setTextSize(float) takes.
     */
    public static float scaleFont(int px) {
        return px * Math.min(scaleX, scaleY) / scaledDensity;
    }
}
