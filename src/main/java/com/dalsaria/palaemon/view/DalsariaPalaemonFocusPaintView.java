/*
 * Full-window view whose frame drawing is done entirely by a PalaemonFocusPaintViewDelegate built
 * around it; the view only supplies the canvas, a draw flag and the detach signal.
 */
package com.dalsaria.palaemon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalsaria.palaemon.delegate.PalaemonFocusPaintViewDelegate;

/**
 * A full-window overlay that draws the animated focus frame (see
 * {@link PalaemonFocusPaintViewDelegate}).
 */
public class DalsariaPalaemonFocusPaintView extends View implements DalsariaPalaemonFocusPaint {

    private final PalaemonFocusPaintViewDelegate delegate;
    /**
     * Starts true, so this surface draws the frame until setDraw hands the job to another;
     * volatile so a write from any thread is seen by the next onDraw.
     */
    private volatile boolean draw = true;

    public DalsariaPalaemonFocusPaintView(Context context) {
        this(context, null);
    }

    public DalsariaPalaemonFocusPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new PalaemonFocusPaintViewDelegate(this);
    }

    public PalaemonFocusPaintViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        delegate.onDraw(canvas, draw);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        delegate.onDettachFromWindow();
    }
}
