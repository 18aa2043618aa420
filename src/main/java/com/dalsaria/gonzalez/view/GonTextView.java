/*
 * Text view whose sizing, margin and padding calls go to GonViewHelper in the same way as in the
 * other Gon views, plus two text-specific methods. setGonTextSize runs a design size through
 * GonScreenAdapter's horizontal scale and applies the result as raw pixels. setGonDrawableRight
 * replaces only the right compound drawable and keeps the other three.
 */
package com.dalsaria.gonzalez.view;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.GonViewHelper;
import com.dalsaria.gonzalez.IGonView;

/**
 * A TextView sized in design pixels (see IGonView); its text size is in design pixels too.
 */
public class GonTextView extends TextView implements IGonView {

    public GonTextView(Context context) {
        super(context);
    }

    public GonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GonTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setGonWidth(int width) {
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
        return GonViewHelper.getWidth(this);
    }

    @Override
    public int getGonHeight() {
        return GonViewHelper.getHeight(this);
    }

    /**
     * The margin and padding setters put -1 in each side they do not name, so -1 as a real value
     * cannot be told apart from an untouched side.
     */
    @Override
    public void setGonMarginLeft(int left) {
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

    /**
     * Text size in design px, scaled by the screen width.
     */
    public void setGonTextSize(int size) {
        // The size goes through scaleX, the same factor used for widths, and is applied with
        // COMPLEX_UNIT_PX, so the platform does not scale it again for density or font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, GonScreenAdapter.getInstance().scaleX(size));
    }

    /**
     * Puts a drawable right of the text, all values in screen px. A null drawable clears the
     * right drawable; the other compound drawables are kept.
     */
    public void setGonDrawableRight(Drawable drawable, int padding, int width, int height) {
        // getCompoundDrawables returns left, top, right, bottom in that order, so indexes 0, 1 and
        // 3 carry the current left, top and bottom drawables over unchanged.
        Drawable[] drawables = getCompoundDrawables();
        if (drawable != null) {
            // setCompoundDrawables draws each drawable at its own bounds, so they must be set
            // before the call; a width of 24 and a height of 24 give bounds from 0,0 to 24,24.
            drawable.setBounds(0, 0, width, height);
        }
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
        // Padding is applied only together with a drawable, so clearing the right drawable with
        // null leaves any earlier compound padding in place.
        if (drawable != null) {
            setCompoundDrawablePadding(padding);
        }
    }
}
