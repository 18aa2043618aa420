package com.nornezo.ad.layer;

import android.content.Context;

public class DisplayUtil {
    /** dp to pixels with the screen density, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
