/*
 * Plays a stream through an inflated CVideoView, forwards player calls to it and relays its events
 * to one OnPlayerStateListener. When a new URL is opened or a seek runs, the last decoded frame is
 * shown in an ImageView over the video. The playing event hides that image again, so the switch
 * does not show a blank view. open records the URL that getPlayUrl returns.
 */
package com.dalsaria.standard.live.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.player.BasePlayVideoView;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.view.player.CVideoView;

public class HqLiveVideoView extends BasePlayVideoView {

    private static final String TAG = HqLiveVideoView.class.getSimpleName();

    private final CVideoView playView;

    private OnPlayerStateListener onPlayStateListener;

    private String playUrl;
    /**
     * Overlay for the last frame; its layout parent must be a FrameLayout, because open casts its
     * params to that type.
     */
    private final ImageView ivLastFrame;

    public HqLiveVideoView(Context context) {
        this(context, null);
    }

    @Override
    public void setOnPlayStateListener(OnPlayerStateListener listener) {
        this.onPlayStateListener = listener;
    }

    public HqLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view during inflation lets the findViewById calls below find the child
        // views, so this must run before them and before initListener.
        LayoutInflater.from(context).inflate(R.layout.ijk_play_video_view_db_layout, this, true);
        playView = (CVideoView) findViewById(R.id.play_view);
        ivLastFrame = (ImageView) findViewById(R.id.iv_temporary_last_frame);

        initListener();
    }

    /**
     * Each callback checks the listener for null, so events that arrive before
     * setOnPlayStateListener are dropped.
     */
    private void initListener() {
        playView.setOnXVideoViewListener(new CVideoView.OnXVideoViewListener() {
            @Override
            public void onVideoPrepared() {
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPrepared();
                }
            }

            @Override
            public void onVideoPreparing() {
            }

            @Override
            public void onVideoPlaying() {
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoPlaying();
                }
                // Pairs with open and seekTo, which show the frame overlay until this event
                // arrives.
                ivLastFrame.setVisibility(GONE);
            }

            @Override
            public void onVideoCompleted() {
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoCompleted();
                }
            }

            @Override
            public void onVideoPlayError(Throwable error) {
                if (onPlayStateListener != null) {
                    // Every error reaches the listener with the fixed code 1001 and the
                    // throwable's message.
                    onPlayStateListener.onVideoPlayError(1001, error.getMessage());
                }
            }

            @Override
            public void onVideoSeekTo(boolean isSeekTo) {
                if (onPlayStateListener != null) {
                    onPlayStateListener.onVideoSeekTo(isSeekTo);
                }
            }
        });
    }

    @Override
    public void release() {
        playView.releaseVideo();
    }

    @Override
    public boolean isPlaying() {
        return playView.isPlaying();
    }

    @Override
    public void pause() {
        playView.pauseVideo();
    }

    @Override
    public void start() {
        playView.startVideo();
    }

    @Override
    public void stop() {
        // stop and release make the same releaseVideo call.
        playView.releaseVideo();
    }

    @Override
    public void open(String playUrl, int decodeType) {
        // Show the last frame over the player until the new stream starts playing
        if(getCurrentPlayBitmap()!=null) {
            // The bitmap is fetched again from the player for each call, and the overlay is sized
            // to the player view's current on-screen width and height.
            ivLastFrame.setImageBitmap(getCurrentPlayBitmap());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivLastFrame.getLayoutParams();
            layoutParams.width = playView.getWidth();
            layoutParams.height = playView.getHeight();
            ivLastFrame.setLayoutParams(layoutParams);
            ivLastFrame.setVisibility(VISIBLE);
        }else {
            ivLastFrame.setVisibility(GONE);
        }

        // Stored before playback starts, so getPlayUrl already reports the new URL while the
        // stream is preparing.
        this.playUrl = playUrl;
        playView.playVideo(playUrl);
    }

    @Override
    public int getVideoWidth() {
        return playView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return playView.getVideoHeight();
    }

    @Override
    public void changeViewSize(int width, int height, boolean isExactSize) {
        playView.changeViewSize(width, height, isExactSize);
    }

    @Override
    public long getCurrentTime() {
        return playView.getCurrentPosition();
    }

    @Override
    public long getTotalTime() {
        return playView.getDuration();
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }
    @Override
    public void seekTo(long timeMS) {
        // Unlike open, this leaves the overlay at whatever size it last had.
        if(getCurrentPlayBitmap()!=null) {
            ivLastFrame.setImageBitmap(getCurrentPlayBitmap());
            ivLastFrame.setVisibility(VISIBLE);
        }else {
            ivLastFrame.setVisibility(GONE);
        }
        if (playView != null) {
            // Positions at or below zero become 500 ms: seekTo(0) or seekTo(-20) seeks to 500,
            // while seekTo(3000) goes to 3000.
            playView.seekTo(timeMS <=0?500:timeMS);
        }
    }

    @Override
    public Bitmap getCurrentPlayBitmap() {
        return playView.getCurrentPlayBitmap();
    }
}
