/*
 * Hosts one player view chosen by region checks and forwards every BasePlayerDelegate call to it.
 * It also turns touches on itself into single-tap and fling callbacks. setPlayerType runs from the
 * constructor, builds the inner view, makes it the only child and installs a GestureDetector as
 * the touch listener. The fling direction comes from the start and end points of the gesture, not
 * from its speed.
 */
package com.dalsaria.standard.live.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalsaria.standard.live.livemanager.area.huashu.WaSuPlayView;
import com.dalsaria.standard.live.livemanager.area.hubei.HuBeiPlayView;
import com.dalsaria.standard.live.player.BasePlayVideoView;
import com.dalsaria.standard.live.player.BasePlayerDelegate;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.util.LiveCpUtil;

public class PlayVideoView extends FrameLayout implements BasePlayerDelegate {

    private Context context;
    private BasePlayVideoView basePlayVideoView;

    public PlayVideoView(Context context) {
        this(context, null);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before setPlayerType runs, because that method builds the inner view from
        // this context.
        this.context = context;
        setPlayerType();
    }

    /**
     * Goes to the current inner view only; a later setPlayerType call creates a view that has no
     * listener.
     */
    public void setOnPlayStateListener(OnPlayerStateListener listener) {
        basePlayVideoView.setOnPlayStateListener(listener);
    }

    private OnPlayVideoViewTouchListener mOnVideoViewTouchListener;

    public interface OnPlayVideoViewTouchListener {
        void playVideoSingleTap();
        /**
         * Receives FLING_UP, FLING_DOWN, FLING_LEFT_OR_RIGHT, or 0 when the move is mostly
         * vertical but not longer than FLING_SLOP.
         */
        void onFling(int whichFling);
    }

    public void setOnPlayVideoViewTouchListener(OnPlayVideoViewTouchListener listener) {
        mOnVideoViewTouchListener = listener;
    }

    public void setPlayerType() {
        // The HuBei check comes first, so it wins when both region checks are true; every other
        // case gets HqLiveVideoView.
        if (LiveCpUtil.isHuBei()) {
            basePlayVideoView = new HuBeiPlayView(context);
        } else if (LiveCpUtil.isWaSu()) {
            basePlayVideoView = new WaSuPlayView(context);
        }else {
            basePlayVideoView = new HqLiveVideoView(context);
        }
        // Clearing the children first keeps exactly one player as the child when this method runs
        // again.
        removeAllViews();
        addView(basePlayVideoView);
        GestureDetector.SimpleOnGestureListener gsl = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnVideoViewTouchListener != null) {
                    mOnVideoViewTouchListener.playVideoSingleTap();
                }
                return true;
            }


            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector's result consume the touch, so the rest
                // of the gesture reaches this view.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnVideoViewTouchListener != null) {
                    int whichFling=0;
                    float x1 = e1.getX();
                    float y1 = e1.getY();
                    float x2 = e2.getX();
                    float y2 = e2.getY();

                    float dx = x1 - x2;
                    float dy = y1 - y2;
                    // Example: from (200,500) to (210,300) gives dx=-10 and dy=200, a vertical
                    // move longer than FLING_SLOP, so the result is FLING_UP. From (200,300) to
                    // (220,350) gives dy=-50 and y2-y1=50, so the result is 0. Horizontal moves
                    // need no minimum length.
                    if(Math.abs(dx)>Math.abs(dy)){
                        //横向滑动
                        whichFling=FLING_LEFT_OR_RIGHT;
                    }else{
                        //纵向滑动
                        if (dy > FLING_SLOP) {
                            whichFling = FLING_UP;
                        } else {
                            if (y2 - y1 > FLING_SLOP) {
                                whichFling = FLING_DOWN;
                            }
                        }
                    }
                    mOnVideoViewTouchListener.onFling(whichFling);
                }
                // Returns the base class default of false, which becomes the touch listener's
                // return value for this event.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
        // The detector is built only on the first call. The gesture listener reads the touch
        // listener field when each event arrives, so a later setOnPlayVideoViewTouchListener still
        // takes effect.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, gsl);
        }
        this.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
    }

    private GestureDetector gestureDetector;

    //指定敏感度
    private static final float FLING_SLOP = 100;
    //指定方向Up
    public static final int FLING_UP = 1;
    //指定方向Down
    public static final int FLING_DOWN = 2;
    /**
     * Every fling that is more horizontal than vertical reports this value, whatever its length.
     */
    public static final int FLING_LEFT_OR_RIGHT=3;


    /**
     * This and the remaining methods only pass calls through to the inner view chosen by
     * setPlayerType.
     */
    @Override
    public void release() {
        basePlayVideoView.release();
    }

    @Override
    public boolean isPlaying() {
        return basePlayVideoView.isPlaying();
    }

    @Override
    public void pause() {
        basePlayVideoView.pause();
    }

    @Override
    public void start() {
        basePlayVideoView.start();
    }

    @Override
    public void stop() {
        basePlayVideoView.stop();
    }

    @Override
    public void open(String playUrl, int decodeType) {
        basePlayVideoView.open(playUrl, decodeType);
    }

    @Override
    public int getVideoWidth() {
        return basePlayVideoView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return basePlayVideoView.getVideoHeight();
    }

    /**
     * The two-argument form always passes false for isExactSize.
     */
    public void changeViewSize(int width, int height) {
        basePlayVideoView.changeViewSize(width, height, false);
    }

    @Override
    public void changeViewSize(int width, int height, boolean isExactSize) {
        basePlayVideoView.changeViewSize(width, height, isExactSize);
    }

    @Override
    public long getCurrentTime() {
        return basePlayVideoView.getCurrentTime();
    }

    @Override
    public long getTotalTime() {
        return basePlayVideoView.getTotalTime();
    }

    @Override
    public String getPlayUrl() {
        return basePlayVideoView.getPlayUrl();
    }
    @Override
    public void seekTo(long timeMS) {
        basePlayVideoView.seekTo(timeMS);
    }
    @Override
    public Bitmap getCurrentPlayBitmap() {
        return basePlayVideoView.getCurrentPlayBitmap();
    }
}
