/*
 * Vertical, horizontally centred layout built in code with a message line and a reminder line
 * below it. The reminder starts hidden and appears only when setCollectRemind is called with show
 * true.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.gonzalez.layout.GonLinearLayout;

/**
 * The "nothing here" block of a list: a message, and for favourites a hint how to add one.
 */
public class EmptyView extends GonLinearLayout {

    private TextView tvMessage;
    private TextView tvRemind;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so the two text views always exist before the setters are used.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tvMessage = new TextView(context);
        tvRemind = new TextView(context);
        tvRemind.setVisibility(View.GONE);
        addView(tvMessage);
        addView(tvRemind);
    }

    public void setMessage(int resId) {
        tvMessage.setText(resId);
    }

    /**
     * The text is set even when hidden, so a later call with show true can display it.
     */
    public void setCollectRemind(int resId, boolean show) {
        tvRemind.setText(resId);
        tvRemind.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
