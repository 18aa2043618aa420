/*
 * Shows a notice and, three seconds later, slides its subtitle out to the right while shrinking
 * the view's own width. show starts the delay, animationRunnable runs both animations, and
 * detaching cancels whichever is still pending.
 */
package com.dalsaria.standard.live.view.channel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.standard.live.R;

public class WillVisitDisplayView extends GonLinearLayout {

    /**
     * Delay in milliseconds between show and the start of the collapse.
     */
    private final static int SHOW_DISPLAY_TIME = 3000;

    private final TextView tvSubTitle;

    private ValueAnimator animator;

    /**
     * Full width of the view, captured the first time the collapse runs. It is then reused, so a
     * second run starts from the same full width and not from an already shrunken one.
     */
    private int mWidth;

    public WillVisitDisplayView(Context context) {
        this(context, null);
    }

    public WillVisitDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.will_visit_display_view_db_layout, this, true);
        tvSubTitle = findViewById(R.id.tv_will_visit_sub_title);
    }

    public void show() {
        setVisibility(VISIBLE);
        // The runnable is posted on the subtitle, so onDetachedFromWindow removes it from that
        // same view.
        tvSubTitle.postDelayed(animationRunnable, SHOW_DISPLAY_TIME);
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvSubTitle != null) {
                if (mWidth == 0) {
                    mWidth = getWidth();
                }
                // The subtitle moves right by its own width over 500 ms, so it ends just outside
                // its original bounds.
                tvSubTitle.animate().translationX(tvSubTitle.getWidth()).setDuration(500).start();
                // With one value the animator runs from 0 to the subtitle width over 400 ms. For
                // example, if the view is 300 wide and the subtitle 120 wide, the width goes from
                // 300 down to 180.
                animator = ValueAnimator.ofFloat(tvSubTitle.getWidth()).setDuration(400);
                animator.addUpdateListener(animation -> {
                    float shrinkWidth = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Each frame sets the layout width to the full width minus the amount shrunk
                    // so far, then reapplies the params to trigger a new layout.
                    layoutParams.width = (int) (mWidth - shrinkWidth);
                    setLayoutParams(layoutParams);
                });
                animator.start();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a collapse that has not started yet and stops the width animator if it is running.
        tvSubTitle.removeCallbacks(animationRunnable);
        if (animator != null) {
            animator.cancel();
        }
    }
}
