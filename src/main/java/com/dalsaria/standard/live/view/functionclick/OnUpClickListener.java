package com.dalsaria.standard.live.view.functionclick;

import android.view.View;

/**
 * The press on a view was released.
 */
public interface OnUpClickListener {
    void onUpClickListener(View view);
}
