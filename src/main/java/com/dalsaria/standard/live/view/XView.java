/*
 * Wraps `DBView` and adds a background setter that works below and above API 16.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.dalsaria.palaemon.view.DBView;

public class XView extends DBView {

    public XView(Context context) {
        super(context);
    }

    public XView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //避免版本兼容
    public void setBackDrawable(Drawable drawable) {
        // `setBackground` exists only from API 16, so older versions fall back to
        // `setBackgroundDrawable`.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }
}
