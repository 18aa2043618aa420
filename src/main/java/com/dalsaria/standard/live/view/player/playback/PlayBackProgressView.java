/*
 * Drives a replay's progress bar: it pairs a PlayBackSeekBar with elapsed and total time labels
 * and a play/pause icon, and forwards touches and icon clicks to listeners set by the owner. After
 * setShow(true), a one-second timer on the main thread polls the activity's FullPlayViewModel for
 * the current play time and moves the bar until the view is hidden or detached. Key seeking spans
 * two calls: startSeek moves the bar in fixed steps and sets a flag that stops polled updates from
 * overwriting it, and stopSeek clears it. A saved URL and position are held here so openSuccess
 * can resume.
 */
package com.dalsaria.standard.live.view.player.playback;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.ViewUtil;
import com.dalsaria.standard.live.view.XTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PlayBackProgressView extends GonRelativeLayout {

    private PlayBackSeekBar playerSeekBar;

    private XTextView playerTotalTimeTv;
    private XTextView playerCurrentTimeTv;

    private OnActionUpListener onActionUpListener;

    private OnClickPlayButtonListener onClickPlayButtonListener;

    private ImageView ivPlayState;

    /**
     * Set by startSeek and cleared only by stopSeek; while set, showProgress and the timer leave
     * the bar and current-time label untouched, so a pending seek target survives.
     */
    private boolean isStartSeeking;

    /**
     * Copy of the duration given to setTotalTime, read only by getPercent; stays 0 until a
     * duration arrives.
     */
    private long max = 0;

    private FullPlayViewModel playViewModel;

    /**
     * 保存相应直播的播放url
     */
    private String liveBackLastPlayUrl;

    /**
     * 保存相应直播的播放进度
     */
    private long liveBackLastPlayPosition;

    /**
     * One seek step is 15 seconds in milliseconds; multiplied by STEP_TIMES, the fast step is
     * 60,000 ms.
     */
    public static final int STEP_MILLIS = 15 * 1000;

    public static final int STEP_TIMES = 4;

    public PlayBackProgressView(Context context) {
        super(context);
        initProgressView();
    }

    public PlayBackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressView();
    }

    public PlayBackProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressView();
    }

    public PlayBackSeekBar getPlayerSeekBar() {
        return playerSeekBar;
    }

    public void setOnClickPlayButtonListener(OnClickPlayButtonListener onClickPlayButtonListener) {
        this.onClickPlayButtonListener = onClickPlayButtonListener;
    }

    private void initProgressView() {
        LayoutInflater.from(getContext()).inflate(R.layout.play_back_progeress_view_db_layout, this, true);
        playerSeekBar = (PlayBackSeekBar) findViewById(R.id.player_seek_bar);
        playerTotalTimeTv = (XTextView) findViewById(R.id.player_total_time_tv);
        playerCurrentTimeTv = (XTextView) findViewById(R.id.player_current_time_tv);
        ivPlayState = (ImageView) findViewById(R.id.play_back_iv_play_state);

        playerTotalTimeTv.setNumMedium();
        playerCurrentTimeTv.setNumMedium();

        // The context must be a FragmentActivity or this cast fails; the model is scoped to that
        // activity, so this view reads the same instance as the activity's other users of it.
        playViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(FullPlayViewModel.class);
        ivPlayState.setOnClickListener(view -> {
            // The play button listener is called without a null check, so it must be set before
            // the icon can be clicked.
            onClickPlayButtonListener.onClickPlayButton();
        });
        this.findViewById(R.id.play_back_lin_seek).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Gives a percentage of the seek bar's span, not milliseconds: with the bar from x
                // 100 to 500, a touch at 300 gives (200 / 400) * 100 = 50, and touches beyond
                // either end clamp to 0 or 100.
                int progress = (int) ((motionEvent.getX() - playerSeekBar.getLeft()) / (playerSeekBar.getRight() - playerSeekBar.getLeft()) * 100f);
                progress = Math.max(Math.min(progress, 100), 0);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (onActionUpListener != null) {
                            onActionUpListener.onActionDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (onActionUpListener != null) {
                            onActionUpListener.onActionUp();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (onActionUpListener != null) {
                            onActionUpListener.onActionMove(progress);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true claims the whole touch sequence so down, move and up all arrive
                // here; only move passes the percentage on.
                return true;
            }
        });
    }

    public void setOnActionUpListener(OnActionUpListener onActionUpListener) {
        this.onActionUpListener = onActionUpListener;
    }

    /**
     * The bar clamps the new value to its 0..max range, so stepping back 60,000 ms from 50,000
     * stops at 0, and the label is drawn from that clamped value.
     */
    public void startSeek(boolean isForward, boolean isStep4Times) {
        isStartSeeking = true;
        long step = STEP_MILLIS;
        if (isStep4Times) {
            step = STEP_MILLIS * STEP_TIMES;
        }
        if (isForward) {
            playerSeekBar.setProgress(playerSeekBar.getProgress() + step);
        } else {
            playerSeekBar.setProgress(playerSeekBar.getProgress() - step);
        }
        playerCurrentTimeTv.setText(DateFormatUtil.formatDuration(playerSeekBar.getProgress()));
    }

    public void stopSeek() {
        isStartSeeking = false;
    }

    public boolean isStartSeeking() {
        return isStartSeeking;
    }

    /**
     * setTotalTime runs first so the restored position is clamped against the new duration; a
     * saved position of 0 or less restarts the bar and label at zero.
     */
    public void openSuccess(long duration) {
        setTotalTime(duration);
        if (liveBackLastPlayPosition > 0) {
            playerSeekBar.setProgress(liveBackLastPlayPosition);
            playerCurrentTimeTv.setText(DateFormatUtil.formatDuration(liveBackLastPlayPosition));
        } else {
            playerSeekBar.setProgress(0);
            playerCurrentTimeTv.setText("00:00");
        }
    }

    public void setTotalTime(long totalTime) {
        max = totalTime;
        playerSeekBar.setMax(totalTime);
        playerTotalTimeTv.setText(" /" + DateFormatUtil.formatDuration(totalTime));
    }

    public long getCurrentProgress() {
        if (playerSeekBar != null) {
            return playerSeekBar.getProgress();
        }
        return 0L;
    }

    /**
     * Uses the saved replay position, not the bar: a saved 30,000 ms of a 120,000 ms total gives
     * 25, and with no duration set the result is 0 instead of a division by zero.
     */
    public int getPercent() {
        return max != 0 ? (int) ((liveBackLastPlayPosition * 1f / max) * 100f) : 0;
    }

    public long getLiveBackLastPlayPosition() {
        return liveBackLastPlayPosition;
    }

    public void showProgress(long currentPos) {
        // Both the timer and outside callers go through this check, so neither can move the bar
        // during a seek.
        if (!isStartSeeking) {
            playerSeekBar.setProgress(currentPos);
            playerCurrentTimeTv.setText(DateFormatUtil.formatDuration(currentPos));
        }
    }

    public void setLiveBackLastPlayPosition(long liveBackLastPlayPosition) {
        this.liveBackLastPlayPosition = liveBackLastPlayPosition;
    }

    public String getLiveBackLastPlayUrl() {
        return liveBackLastPlayUrl;
    }

    public void setLiveBackLastPlayUrl(String liveBackLastPlayUrl) {
        this.liveBackLastPlayUrl = liveBackLastPlayUrl;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setShow(boolean isShow) {
        // The old timer is disposed first so repeated show calls never leave two pollers running,
        // and hiding stops polling.
        closeTimer();
        if (isShow) {
            ViewUtil.showView(this);
            startCurrentTimer();
        } else {
            ViewUtil.hideView(this);
        }
    }

    private void startCurrentTimer() {
        // Interval ticks arrive on a background scheduler; observeOn moves each one to the main
        // thread where the views may be touched. onStart keeps the Disposable so closeTimer can
        // stop it, and errors are ignored.
        Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new HttpOnResultObserver<Long>() {

                    @Override
                    protected void onStart(Disposable disposable) {
                        timerDisposable = disposable;
                    }

                    @Override
                    protected void onResult(Long aLong) {
                        if (!isStartSeeking) {
                            showProgress(playViewModel.getCurrentPlayTime());
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                    }
                });
    }

    private Disposable timerDisposable;

    public void closeTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    public void setImagePlayState(boolean isPlay) {
        if (isPlay) {
            ivPlayState.setImageResource(R.drawable.play_back_pause_icon);
        } else {
            ivPlayState.setImageResource(R.drawable.play_back_play_icon);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling once the view has left the window, so the timer no longer updates it.
        closeTimer();
    }

    public interface OnActionUpListener {

        void onActionDown();

        void onActionUp();

        void onActionMove(long progress);
    }

    public interface OnClickPlayButtonListener {

        void onClickPlayButton();
    }
}
