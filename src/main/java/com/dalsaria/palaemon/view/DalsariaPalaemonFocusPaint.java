package com.dalsaria.palaemon.view;

import android.content.Context;

/**
 * A surface the focus frame is drawn on.
 */
public interface DalsariaPalaemonFocusPaint {

    Context getContext();

    void postInvalidate();

    /**
     * Whether this surface draws the frame now; only one surface does at a time.
     */
    void setDraw(boolean draw);

    void setVisibility(int visibility);
}
