package com.dalsaria.palaemon.delegate;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.dalsaria.palaemon.interfaces.PalaemonScaleView;

/**
 * Follows focus inside one layout (made only when PalaemonManager's auto-move drawing is on): a
 * focused descendant that is a {@link PalaemonScaleView} grows by its ratio, and shrinks back when
 * focus leaves it; the listeners hear of each change.
 */
public class PalaemonFocusMoveDelegate {

    private static final long SCALE_DURATION = 150;

    private final ViewGroup mViewGroup;
    private OnGlobalFocusChangedListener mGlobalFocusChangedListener;
    private OnFocusedViewScaleListener mFocusedViewScaleListener;
    private boolean drawFocusedBgDisable;
    private boolean scaleBgDisable;

    private final ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            boolean oldInside = isInside(oldFocus);
            boolean newInside = isInside(newFocus);
            if (!oldInside && !newInside) {
                return;
            }
            if (oldInside) {
                scale(oldFocus, 1f);
            }
            if (newInside && newFocus instanceof PalaemonScaleView) {
                float ratio = ((PalaemonScaleView) newFocus).getOnFocusRatio();
                if (ratio > 0 && ratio != 1f) {
                    scale(newFocus, ratio);
                }
            }
            if (mGlobalFocusChangedListener != null) {
                mGlobalFocusChangedListener.onGlobalFocusChanged(oldInside ? oldFocus : null, newInside ? newFocus : null);
            }
        }
    };

    public PalaemonFocusMoveDelegate(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        mViewGroup.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
    }

    /**
     * Sees key events before the layout dispatches them; never consumes one.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onDetachedFromWindow() {
        mViewGroup.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
    }

    public void setDrawFocusedBgDisable(boolean drawFocusedBgDisable) {
        this.drawFocusedBgDisable = drawFocusedBgDisable;
    }

    public boolean isDrawFocusedBgDisable() {
        return drawFocusedBgDisable;
    }

    /**
     * true stops focused views from growing.
     */
    public void setScaleBgDisable(boolean scaleBgDisable) {
        this.scaleBgDisable = scaleBgDisable;
    }

    public void setOnGlobalFocusChangedListener(OnGlobalFocusChangedListener listener) {
        mGlobalFocusChangedListener = listener;
    }

    public void setOnFocusedViewScaleListener(OnFocusedViewScaleListener listener) {
        mFocusedViewScaleListener = listener;
    }

    private void scale(View view, float ratio) {
        if (scaleBgDisable && ratio != 1f) {
            return;
        }
        view.animate().scaleX(ratio).scaleY(ratio).setDuration(SCALE_DURATION).start();
        if (mFocusedViewScaleListener != null) {
            mFocusedViewScaleListener.onFocusedViewScale(view, ratio);
        }
    }

    private boolean isInside(View view) {
        for (ViewParent parent = view == null ? null : view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == mViewGroup) {
                return true;
            }
        }
        return false;
    }

    /**
     * Focus moved into, out of or within the layout; a side outside it is null.
     */
    public interface OnGlobalFocusChangedListener {
        void onGlobalFocusChanged(View oldFocus, View newFocus);
    }

    /**
     * A focused view starts growing to ratio (1 when it shrinks back).
     */
    public interface OnFocusedViewScaleListener {
        void onFocusedViewScale(View view, float ratio);
    }
}
