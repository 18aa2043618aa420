/*
 * Clips a FrameLayout's drawing, children included, to a rounded rectangle inset by its padding.
 * The radius comes from a corner_radius value in dp and is stored in pixels. onSizeChanged
 * rebuilds the clip path for each new size and draw applies it; with a radius of zero or less
 * everything draws unclipped.
 */
package com.dalsaria.standard.live.player.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalsaria.standard.live.R;

public class RoundCornerFrameLayout extends FrameLayout {

    private float cornerRadius;//视频圆角
    private RectF mRectF;
    private Path mPath;

    public RoundCornerFrameLayout(Context context) {
        this(context, null);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout);
        setRoundCorner(ta.getFloat(R.styleable.RoundCornerFrameLayout_corner_radius, 0.0F));
        ta.recycle();
        // mRectF and mPath always exist, so a later positive setRoundCorner meets no null. Drawing
        // is turned on only if the radius read here is positive.
        mRectF = new RectF();
        mPath = new Path();
        if (cornerRadius > 0.0F){
            // ViewGroups skip draw by default and go straight to dispatchDraw, so without this the
            // draw override and its clip would never run.
            this.setWillNotDraw(false);
        }
    }

    public void setRoundCorner(float cornerRadius) {
        // The value is in dp; for example 8 at density 3.0 is stored as 24 pixels.
        this.cornerRadius = cornerRadius * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cornerRadius > 0.0F){
            // With size 400x300 and padding 10 on every side the rect is (10, 10, 390, 290), so
            // the padding stays outside the rounded area.
            mRectF.left = getPaddingLeft();
            mRectF.top = getPaddingTop();
            mRectF.right = w - getPaddingRight();
            mRectF.bottom = h - getPaddingBottom();
            mPath.reset();
            mPath.addRoundRect(mRectF, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius > 0.0F){
            // Save and restore keep the clip from leaking into whatever the parent draws after
            // this view.
            canvas.save();
            canvas.clipRect(mRectF);
            canvas.clipPath(mPath);
            super.draw(canvas);
            canvas.restore();
        }else {
            super.draw(canvas);
        }
    }
}
