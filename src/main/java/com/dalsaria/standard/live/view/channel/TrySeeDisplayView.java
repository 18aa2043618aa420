/*
 * Shows the trial-viewing countdown, built from the new-style layout with a vertical title and a
 * seconds label that callers update through setLeftTime.
 */
package com.dalsaria.standard.live.view.channel;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.R;

/**
 * Description：显示试看的倒计时
 */

public class TrySeeDisplayView extends GonLinearLayout {

    /**
     * Seconds label bound in initView, after the layout is inflated.
     */
    private GonTextView tvLefTime;

    private GonTextView trySeeTitle;

    public TrySeeDisplayView(Context context) {
        this(context, null);
    }

    public TrySeeDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initNewStyle(context);
        initView();
        initNewTitleStyle();
    }

    /**
     * Must run after the layout is inflated, because it looks up the title view.
     */
    private void initNewTitleStyle() {
        trySeeTitle = findViewById(R.id.try_see_title);
        // Sets the title on a posted runnable, so the HTML text is applied after the view is laid
        // out. Each character is separated by a break tag to stack vertically.
        trySeeTitle.post(() -> trySeeTitle.setText(Html.fromHtml("试</br>看</br>中</br>，</br>按</br>右</br>键</br>开</br>通</br>会</br>员")));
    }

    private void initOldStyle(Context context) {
        LayoutInflater.from(context).inflate(R.layout.try_see_display_view_db_layout, this, true);
        setGonMarginRight(GonScreenAdapter.getInstance().scaleX(50));
        setGonMarginTop(GonScreenAdapter.getInstance().scaleX(40));
    }

    private void initNewStyle(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_try_see_display_view_db_layout, this, true);
    }

    private void initView() {
        tvLefTime = findViewById(R.id.tv_try_see_left_time);
    }

    /**
     * Reports only this view's own visibility, not whether a parent is hidden.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setLeftTime(long leftTimeMillisInFuture) {
        // Integer division truncates toward zero, so 5999 ms shows "5s" and anything under 1000 ms
        // shows "0s".
        tvLefTime.setText(leftTimeMillisInFuture / 1000 + "s");
    }
}
