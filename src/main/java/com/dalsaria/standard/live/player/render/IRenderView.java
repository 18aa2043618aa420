package com.dalsaria.standard.live.player.render;

import android.graphics.Bitmap;
import android.view.ViewGroup;

/**
 * The view the picture is drawn on (HqSurfaceView or HqTextureView).
 */
public interface IRenderView {
    void addView(ViewGroup parent);

    void removeView(ViewGroup parent);

    void setSurfaceListener(ISurfaceListener surfaceListener);

    void removeSurfaceListener();

    Bitmap takeScreenshot();

    void requestLayout();

    ViewGroup.LayoutParams getLayoutParams();
}
