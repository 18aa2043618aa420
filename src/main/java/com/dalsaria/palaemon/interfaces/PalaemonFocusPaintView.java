package com.dalsaria.palaemon.interfaces;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the focus frame and animates it from one focused view to the next.
 */
public interface PalaemonFocusPaintView {

    void moveFocus(Rect realRect, Rect targetRect, int frameIntervalMs);

    void moveFocus(View view, int offsetX, int offsetY);

    void moveFocus(Rect targetRect);

    void moveFocus(Rect realRect, Rect targetRect);

    void hideFocusedViewMove();

    void showFocusedViewMove(View view);

    void onDraw(Canvas canvas);

    void onDraw(Canvas canvas, boolean isDrawCur);
}
