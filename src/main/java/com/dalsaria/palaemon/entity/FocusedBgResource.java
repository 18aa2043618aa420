package com.dalsaria.palaemon.entity;

import com.dalsaria.palaemon.delegate.PalaemonFocusPaintViewDelegate;

/**
 * The focus frame a view asks for: a sliced bitmap, its slice metrics (bitmap px) and how far the
 * frame reaches past the view (design px).
 */
public class FocusedBgResource {

    /** Built-in rectangular frame. */
    public static final int TYPE_RECT = 1;
    /** Built-in round-cornered frame. */
    public static final int TYPE_ROUND = 2;

    public int resId;
    public PalaemonFocusPaintViewDelegate.DrawType drawType = PalaemonFocusPaintViewDelegate.DrawType.eight;
    public int cornerLength;
    public int cursorWidth;
    public int cursorHeight;
    public int leftoffset;
    public int topOffset;
    public int rightOffset;
    public int bottomOffset;

    private int focusedBgType;
    private boolean drawWithAnimation = true;

    public FocusedBgResource() {
    }

    public FocusedBgResource(int resId, PalaemonFocusPaintViewDelegate.DrawType drawType, int cornerLength,
                             int cursorWidth, int cursorHeight) {
        this.resId = resId;
        this.drawType = drawType;
        this.cornerLength = cornerLength;
        this.cursorWidth = cursorWidth;
        this.cursorHeight = cursorHeight;
    }

    /**
     * @return {@link #TYPE_RECT} or {@link #TYPE_ROUND} for a built-in frame, 0 for the bitmap
     * in {@link #resId}
     */
    public int getFocusedBgType() {
        return focusedBgType;
    }

    public void setFocusedBgType(int focusedBgType) {
        this.focusedBgType = focusedBgType;
    }

    /**
     * false makes the frame jump to the focused view instead of gliding there.
     */
    public boolean isDrawWithAnimation() {
        return drawWithAnimation;
    }

    public void setDrawWithAnimation(boolean drawWithAnimation) {
        this.drawWithAnimation = drawWithAnimation;
    }

    public void setOffsets(int left, int top, int right, int bottom) {
        this.leftoffset = left;
        this.topOffset = top;
        this.rightOffset = right;
        this.bottomOffset = bottom;
    }
}
