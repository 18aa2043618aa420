/*
 * Draws the frame's background and children into an offscreen ARGB bitmap, cuts each of the four
 * corners out of that bitmap, then copies it onto the real canvas so those corners show as
 * transparent. setRadius stores a radius per corner, onMeasure keeps the last non-zero measured
 * size, and draw reads the scroll offset into x and y. The four corner helpers then read all of
 * these fields, so they must run only inside draw, after those values are set.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syterix.mylibprintlog.Logger;

public class RoundFrameLayout extends FrameLayout {
    private static Logger Log = Logger.getLogger(RoundFrameLayout.class);
    private float leftTopRadius = 0;
    private float rightTopRadius = 0;
    private float rightBottomRadius = 0;
    private float leftBottomRadius = 0;
    private Paint paint;
    private int x;
    private int y;
    /**
     * Fallback size of 100 pixels, used until onMeasure reports a non-zero width or height; a
     * later measurement of 0 keeps the previous value.
     */
    private int width = 100;
    private int height = 100;

    public RoundFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clearing the will-not-draw flag makes the framework call this view's draw(), so the
        // corner masking runs rather than the children being drawn directly.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // With DST_OUT, wherever the filled path lands the existing pixels are erased in
        // proportion to the paint's alpha, so each corner path punches a transparent hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Radii are in pixels; a radius of 0 collapses that corner's path to a point, leaving the
     * corner square.
     */
    public void setRadius(float leftTopRadius, float rightTopRadius, float rightBottomRadius,
            float leftBottomRadius) {
        this.leftTopRadius = leftTopRadius;
        this.rightTopRadius = rightTopRadius;
        this.rightBottomRadius = rightBottomRadius;
        this.leftBottomRadius = leftBottomRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取宽高
        if (getMeasuredWidth() != 0) {
            width = getMeasuredWidth();
        }
        if (getMeasuredHeight() != 0) {
            height = getMeasuredHeight();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Log.info("--draw()-width =" + width);
        Log.info("--draw()-height =" + height);
        // The view's content is drawn offset by its scroll position, so the visible area spans (x,
        // y) to (x+width, y+height). For example, with scrollY 50 and height 100 the bitmap is 150
        // tall and the top corners are cut at y=50.
        x = getScrollX();
        y = getScrollY();
        Bitmap bitmap = Bitmap.createBitmap(x + width, y + height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Content must be drawn first and the corners cut afterwards; in the reverse order the
        // children would paint over the transparent corners.
        super.draw(c);
        drawLeftUp(c);
        drawRightUp(c);
        drawLeftDown(c);
        drawRightDown(c);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // A new bitmap is made on every draw. A software canvas copies it at once, so it can be
        // recycled; a hardware canvas reads it later, so it is left to the garbage collector.
        if (!canvas.isHardwareAccelerated()) {
            bitmap.recycle();
        }
    }

    /**
     * Wedge between the corner point and a quarter circle: with radius 20 and no scroll, it runs
     * down from (0,20) to (0,0), across to (20,0), then arcs from the oval's top (-90°) sweeping
     * -90° back to (0,20).
     */
    private void drawLeftUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x, y + leftTopRadius);
        path.lineTo(x, y);
        path.lineTo(x + leftTopRadius, y);
        path.arcTo(new RectF(x, y, x + leftTopRadius * 2, y + leftTopRadius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Same wedge at the bottom left: the arc starts at the oval's bottom (90°), which is the last
     * line's end, and sweeps +90° to the left edge.
     */
    private void drawLeftDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x, y + height - leftBottomRadius);
        path.lineTo(x, y + height);
        path.lineTo(x + leftBottomRadius, y + height);
        path.arcTo(new RectF(x, y + height - leftBottomRadius * 2, x + leftBottomRadius * 2,
                y + height), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Arc from the oval's right point (0°) sweeping +90° to its bottom, ending where the path
     * began.
     */
    private void drawRightDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x + width - rightBottomRadius, y + height);
        path.lineTo(x + width, y + height);
        path.lineTo(x + width, y + height - rightBottomRadius);
        path.arcTo(new RectF(x + width - rightBottomRadius * 2, y + height - rightBottomRadius * 2,
                x + width, y + height), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Arc from the oval's top (-90°) sweeping +90° to its right point (0°), back to the starting
     * point.
     */
    private void drawRightUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(x + width, y + rightTopRadius);
        path.lineTo(x + width, y);
        path.lineTo(x + width - rightTopRadius, y);
        path.arcTo(new RectF(x + width - rightTopRadius * 2, y, x + width,
                y + rightTopRadius * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }
}
