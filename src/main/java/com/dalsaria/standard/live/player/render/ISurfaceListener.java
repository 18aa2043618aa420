package com.dalsaria.standard.live.player.render;

import android.view.Surface;

/**
 * Surface life of a render view, told to the video view.
 */
public interface ISurfaceListener {
    void onSurfaceAvailable(Surface surface);

    void onSurfaceSizeChanged(Surface surface, int width, int height);

    void onSurfaceUpdated(Surface surface);

    boolean onSurfaceDestroyed(Surface surface);

    int[] getRenderViewSize();
}
