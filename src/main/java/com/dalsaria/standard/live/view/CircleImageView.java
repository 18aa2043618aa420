/*
 * Image view that clips its drawing to a circle: each onDraw rebuilds a circular path for the
 * current size and lets the parent draw inside it.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dalsaria.gonzalez.view.GonImageView;

/**
 * An image clipped to a circle (avatars).
 */
public class CircleImageView extends GonImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused and reset on each draw, so a change of size takes effect on the next
        // frame.
        clipPath.reset();
        // Half the shorter side; a 200x120 view gets a radius of 60 centred at (100, 60), and the
        // left and right parts are cut away.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring limits the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
