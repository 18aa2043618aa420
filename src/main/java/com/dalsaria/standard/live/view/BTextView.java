/*
 * Text view that is focusable and clickable from creation, so focus navigation can land on it and
 * it receives clicks.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalsaria.palaemon.view.DBTextView;

/**
 * A focusable text button.
 */
public class BTextView extends DBTextView {

    public BTextView(Context context) {
        // The one-argument constructor delegates, so both paths set the two flags.
        this(context, null);
    }

    public BTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
