/*
 * A ConstraintLayout that also takes its size through the IGonView setters, each of which hands
 * the view to GonViewHelper and returns. Width and height pass through the design-to-screen
 * scaling, while margins and paddings are set as given, one side per call.
 */
package com.dalsaria.gonzalez.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.support.constraint.ConstraintLayout;

import com.dalsaria.gonzalez.GonViewHelper;
import com.dalsaria.gonzalez.IGonView;

/**
 * A ConstraintLayout sized in design pixels (see IGonView).
 */
public class GonConstraintLayout extends ConstraintLayout implements IGonView {

    /**
     * The constructors scale nothing, so sizes from XML attributes stay in screen px until a
     * setGon call.
     */
    public GonConstraintLayout(Context context) {
        super(context);
    }

    public GonConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GonConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setGonWidth(int width) {
        // On a 1280x720 screen, setGonWidth(300) sets a layout width of round(300 * 1280 / 1920) =
        // 200 px.
        GonViewHelper.setWidth(this, width);
    }

    @Override
    public void setGonHeight(int height) {
        GonViewHelper.setHeight(this, height);
    }

    @Override
    public void setGonSize(int width, int height) {
        GonViewHelper.setSize(this, width, height);
    }

    @Override
    public int getGonWidth() {
        // Returns the fixed layout width in screen px, else the laid-out width, which is 0 before
        // the first layout.
        return GonViewHelper.getWidth(this);
    }

    @Override
    public int getGonHeight() {
        return GonViewHelper.getHeight(this);
    }

    @Override
    public void setGonMarginLeft(int left) {
        // The other three sides are passed as -1, which GonViewHelper leaves unchanged.
        GonViewHelper.setMargins(this, left, -1, -1, -1);
    }

    @Override
    public void setGonMarginTop(int top) {
        GonViewHelper.setMargins(this, -1, top, -1, -1);
    }

    @Override
    public void setGonMarginRight(int right) {
        GonViewHelper.setMargins(this, -1, -1, right, -1);
    }

    @Override
    public void setGonMarginBottom(int bottom) {
        GonViewHelper.setMargins(this, -1, -1, -1, bottom);
    }

    @Override
    public void setGonPaddingLeft(int left) {
        GonViewHelper.setPaddings(this, left, -1, -1, -1);
    }

    @Override
    public void setGonPaddingTop(int top) {
        GonViewHelper.setPaddings(this, -1, top, -1, -1);
    }

    @Override
    public void setGonPaddingRight(int right) {
        GonViewHelper.setPaddings(this, -1, -1, right, -1);
    }

    @Override
    public void setGonPaddingBottom(int bottom) {
        GonViewHelper.setPaddings(this, -1, -1, -1, bottom);
    }
}
