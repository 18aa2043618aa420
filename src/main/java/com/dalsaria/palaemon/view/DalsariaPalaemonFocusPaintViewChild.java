package com.dalsaria.palaemon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalsaria.palaemon.delegate.PalaemonFocusPaintViewDelegate;

/**
 * A surface covering part of the screen ({@link #rect}, screen coordinates) that takes over the
 * frame while the focused view lies inside it, e.g. over a layer the main overlay is below.
 */
public class DalsariaPalaemonFocusPaintViewChild extends View implements DalsariaPalaemonFocusPaint {

    public Rect rect = new Rect();
    private PalaemonFocusPaintViewDelegate delegate;
    private volatile boolean draw;

    public DalsariaPalaemonFocusPaintViewChild(Context context) {
        this(context, null);
    }

    public DalsariaPalaemonFocusPaintViewChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Joins the frame of the main overlay's delegate.
     */
    public void attachDelegate(PalaemonFocusPaintViewDelegate delegate) {
        this.delegate = delegate;
        delegate.addPaintChildView(this);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE && isShown();
    }

    @Override
    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (delegate != null) {
            delegate.onDraw(canvas, draw);
        }
    }
}
