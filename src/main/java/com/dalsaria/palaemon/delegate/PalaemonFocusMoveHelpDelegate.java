package com.dalsaria.palaemon.delegate;

import android.graphics.Rect;
import android.view.View;

/**
 * Rect arithmetic for the focus frame, in screen coordinates.
 */
public class PalaemonFocusMoveHelpDelegate {

    /**
     * The view's bounds on the screen (its scale is not applied).
     */
    public Rect getGlobalRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public void offsetRect(Rect rect, int offsetX, int offsetY) {
        rect.offset(offsetX, offsetY);
    }

    /**
     * Grows (or shrinks) the rect about its centre to the view's size times ratio.
     */
    public void scaleRect(View view, Rect rect, float ratio) {
        int dx = Math.round(view.getWidth() * (ratio - 1) / 2f);
        int dy = Math.round(view.getHeight() * (ratio - 1) / 2f);
        rect.inset(-dx, -dy);
    }
}
