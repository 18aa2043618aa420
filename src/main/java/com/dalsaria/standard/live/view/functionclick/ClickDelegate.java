package com.dalsaria.standard.live.view.functionclick;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Click handling a view hands its key and touch events to (ClickDelegateImpl): click, long click
 * and the release after a press.
 */
public interface ClickDelegate {
    void setOnClickListener(View.OnClickListener onClickListener);

    void setOnLongClickListener(View.OnLongClickListener onLongClickListener);

    void setOnUpClickListener(OnUpClickListener listener);

    boolean dispatchKeyEventPreIme(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);
}
