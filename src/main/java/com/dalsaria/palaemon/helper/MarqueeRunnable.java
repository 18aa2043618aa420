package com.dalsaria.palaemon.helper;

import android.text.TextUtils;

import com.dalsaria.palaemon.view.DBTextView;

import java.lang.ref.WeakReference;

/**
 * Starts an endless marquee on a text view; posted with a delay so it runs after layout. Holds the
 * view weakly, so a pending run does not keep a detached view alive.
 */
public class MarqueeRunnable implements Runnable {

    private final WeakReference<DBTextView> viewReference;

    public MarqueeRunnable(WeakReference<DBTextView> viewReference) {
        this.viewReference = viewReference;
    }

    @Override
    public void run() {
        DBTextView textView = viewReference == null ? null : viewReference.get();
        if (textView == null) {
            return;
        }
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }
}
