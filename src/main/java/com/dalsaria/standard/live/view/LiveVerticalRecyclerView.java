/*
 * DBVerticalRecyclerView subclass that adds no behaviour and passes the three standard view
 * constructors through, so it can be created in code or inflated from XML with or without a
 * default style attribute.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;

/**
 * The vertical focus list of the channel menu.
 */
public class LiveVerticalRecyclerView extends DBVerticalRecyclerView {

    public LiveVerticalRecyclerView(Context context) {
        super(context);
    }

    public LiveVerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
