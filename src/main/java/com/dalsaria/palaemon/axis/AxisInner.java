package com.dalsaria.palaemon.axis;

import com.dalsaria.gonzalez.GonScreenAdapter;

/**
 * Design px to screen px for palaemon's own drawing.
 */
public final class AxisInner {

    private AxisInner() {
    }

    public static int scaleX(int designPx) {
        return GonScreenAdapter.getInstance().scaleX(designPx);
    }

    public static int scaleY(int designPx) {
        return GonScreenAdapter.getInstance().scaleY(designPx);
    }
}
