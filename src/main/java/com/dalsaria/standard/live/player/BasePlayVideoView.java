/*
 * Abstract layout base for video views: it takes on the BasePlayerDelegate playback contract, left
 * to subclasses, and stores one OnPlayerStateListener for them to notify.
 */
package com.dalsaria.standard.live.player;

import android.content.Context;
import android.util.AttributeSet;

import com.dalsaria.gonzalez.layout.GonConstraintLayout;

public abstract class BasePlayVideoView extends GonConstraintLayout implements BasePlayerDelegate {
    /**
     * Null until setOnPlayStateListener is called; each later call replaces the previous listener.
     */
    protected OnPlayerStateListener onPlayStateListener;

    public BasePlayVideoView(Context context) {
        super(context);
    }

    public BasePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayStateListener(OnPlayerStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }
}
