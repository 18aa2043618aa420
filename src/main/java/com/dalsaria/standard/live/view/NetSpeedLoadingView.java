/*
 * Frame layout holding a centred indeterminate progress bar; the show and hide methods only switch
 * this view's visibility, and isShowing reads it back.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.dalsaria.gonzalez.layout.GonFrameLayout;

/**
 * The spinner shown while a stream loads or buffers.
 */
public class NetSpeedLoadingView extends GonFrameLayout {

    public NetSpeedLoadingView(Context context) {
        super(context);
        init(context);
    }

    public NetSpeedLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The bar is added in both constructors and keeps its own size at the centre of the frame.
     */
    private void init(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showNetSpeedLoadView() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the view from layout, unlike INVISIBLE.
     */
    public void hideNetSpeedLoadingView() {
        setVisibility(View.GONE);
    }

    /**
     * Reflects only this view's own visibility: INVISIBLE counts as not showing, and a hidden
     * parent is not considered.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
