package com.dalsaria.palaemon.interfaces;

import android.view.KeyEvent;
import android.view.View;

/**
 * Sees a palaemon view's key-down events before its focus navigation; true consumes the key.
 */
public interface PalaemonKeyListener {
    boolean onPalaemonKeyListener(View view, int keyCode, KeyEvent event);
}
