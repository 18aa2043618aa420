package com.dalsaria.gonzalez;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales design pixels (a 1920x1080 screen) to the real screen. It needs no set-up: every call
 * reads the display metrics of the system resources, so a size or rotation change is picked up.
 */
public final class GonScreenAdapter {

    public static final int DESIGN_WIDTH = 1920;
    public static final int DESIGN_HEIGHT = 1080;

    private static final GonScreenAdapter INSTANCE = new GonScreenAdapter();

    private GonScreenAdapter() {
    }

    public static GonScreenAdapter getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Horizontal design px to screen px, rounded to the nearest pixel. A non-zero value never
     * rounds to 0, so a 1 px line stays visible on a smaller screen.
     */
    public int scaleX(int designPx) {
        return scale(designPx, getScreenWidth(), DESIGN_WIDTH);
    }

    /**
     * Vertical design px to screen px (see {@link #scaleX(int)}).
     */
    public int scaleY(int designPx) {
        return scale(designPx, getScreenHeight(), DESIGN_HEIGHT);
    }

    private static int scale(int designPx, int screen, int design) {
        if (designPx == 0 || screen <= 0) {
            return designPx;
        }
        int px = Math.round(designPx * (float) screen / design);
        if (px == 0) {
            return designPx > 0 ? 1 : -1;
        }
        return px;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
