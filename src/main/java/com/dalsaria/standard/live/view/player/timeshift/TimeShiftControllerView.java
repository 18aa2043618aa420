/*
 * A time-shift playback overlay that inflates a seek bar, a top program-info view and a
 * paused-state hint, and turns touches into seek steps. Taps whose offset from the window height
 * is within the info view's height step backward or forward by the tap's side of the info view's
 * centre; other taps report a centre click. Mostly-horizontal drags also step, scaled by drag
 * length. Fast-forward calls record the current time, pass it to the seek bar and refresh the info
 * view. The channel id is adopted once a program list arrives, or after repeated empty lists.
 */
package com.dalsaria.standard.live.view.player.timeshift;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.xlog.XLog;

import java.util.List;

public class TimeShiftControllerView extends GonRelativeLayout {

    private static final String TAG = TimeShiftControllerView.class.getSimpleName();
    private TimeShiftSeekBar playSeekBar;
    private GestureDetector gestureDetector;
    private TimeShiftTopInfoView timeShiftTopInfoView;
    private GonLinearLayout llPlayState;
    private GonTextView tvPlayState;
    private OnTimeShiftTouchListener onTimeShiftTouchListener;
    private int tryTime;
    private String showChannelId;
    private long currentPlayTime;

    public TimeShiftControllerView(Context context) {
        this(context, null);
    }

    /**
     * initView must run before initData, because initData reads the text of tvPlayState, which
     * initView looks up.
     */
    public TimeShiftControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.time_shift_controller_view_db_layout, this, true);
        playSeekBar = findViewById(R.id.timeShift_seekBar);
        timeShiftTopInfoView = findViewById(R.id.timeShift_top_info_view);
        llPlayState = findViewById(R.id.timeShift_ll_play_state);
        tvPlayState = findViewById(R.id.timeShift_tv_play_state);
        playSeekBar.setTopInfoView(timeShiftTopInfoView);
        // Field initializers run before the constructor body, so simpleOnGestureListener is
        // already set when the detector is built here.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        }
        // On ACTION_UP the seek bar syncs its first play-back second before the detector sees the
        // event; returning true consumes every touch on this view.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                playSeekBar.synchronizeFirstPlayBackSecond();
            }
            gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * Colours white before "「", a highlight colour from "「" through "」" inclusive, and white
     * after. For "Press 「OK」" the highlight covers [6, 10). If a bracket is missing, indexOf gives
     * -1, setSpan throws on the bad range, and the catch leaves the text unstyled.
     */
    private void initData() {
        try {
            String string = tvPlayState.getText().toString();
            int firstIndex = string.indexOf("「");
            int lastIndex = string.indexOf("」");
            Log.i(TAG, "initData: " + firstIndex + "  " + lastIndex);
            SpannableString spannableString = new SpannableString(string);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                    0, firstIndex, Spannable.SPAN_MARK_POINT);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF00D6FF)),
                    firstIndex, lastIndex + 1, Spannable.SPAN_MARK_POINT);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                    lastIndex + 1, string.length(), Spannable.SPAN_MARK_POINT);
            tvPlayState.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShow(boolean isShow) {
        // INVISIBLE keeps this view's space in the layout; isShowing treats it as hidden.
        setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (isShow) {
            llPlayState.setVisibility(View.GONE);
        }
    }

    public void setShow(boolean isShow, boolean isUserPaused, boolean isPlaying) {
        // When isShow is false, the hint may still be set visible, but it stays unseen inside the
        // invisible parent.
        setShow(isShow);
        // The play-state hint appears only when the user paused and the player is not playing.
        if (!isPlaying && isUserPaused) {
            llPlayState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar always receives the list. Empty lists count up in tryTime and adopt the channel
     * id only once tryTime exceeds 3, so from the fifth empty call in a row; a non-empty list
     * adopts it at once and resets the count.
     */
    public void setProgramBeanList(List<CommonChannelProgramBean> programBeans, String showChannelId, long playBackSecond) {
        playSeekBar.setProgramBeanList(programBeans, playBackSecond);
        if (CollectionUtil.isEmpty(programBeans)) {
            XLog.i(TAG, "setProgramBeanList tryTime" + tryTime);
            if (tryTime > 3) {
                this.showChannelId = showChannelId;
            }
            tryTime++;
        } else {
            this.showChannelId = showChannelId;
            tryTime = 0;
        }
    }

    public void initPlayBackSecond(long playBackSecond) {
        playSeekBar.initPlayBackSecond(playBackSecond);
    }

    public long getPlayBackSecond() {
        return playSeekBar.getPlayBackSecond();
    }

    public long getCurrentPlayBackMillSecond() {
        return playSeekBar.getCurrentPlayBackMillSecond();
    }

    public void setCurrentPlayBackMillSecond(long playBackMillSecond) {
        playSeekBar.setCurrentPlayBackMillSecond(playBackMillSecond);
    }

    public void fastForward(boolean isFastForward, long realPlayTime, long currentTimeMills) {
        // Kept so later setProgramInfo calls use the same time; it is 0 until the first
        // fast-forward.
        currentPlayTime = currentTimeMills;
        playSeekBar.fastForward(isFastForward, realPlayTime, currentTimeMills, isShowing());
        setProgramInfo();
    }

    public void recoverStepSpeed() {
        playSeekBar.recoverStepSpeed();
    }

    public void setProgramInfo() {
        // Takes the play-back time from the seek bar, using the last fast-forward time and
        // visibility, together with the current program name.
        timeShiftTopInfoView.setProgramInfo(playSeekBar.getCurrentPlayBackTime(currentPlayTime, isShowing()), playSeekBar.getCurrentProgramName());
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void setImagePlayState(boolean isPlaying) {
        // Playing hides the play-state hint; a paused state shows it.
        if (isPlaying) {
            llPlayState.setVisibility(View.GONE);
        } else {
            llPlayState.setVisibility(View.VISIBLE);
        }
    }

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener, taps are consumed but do nothing.
            if (onTimeShiftTouchListener == null) {
                return true;
            }
            if (ResUtil.getWindowHeight() - e.getY() <= timeShiftTopInfoView.getHeight()) {
                // Positive distance means right of centre, which steps forward: with the centre at
                // 540 and a tap at 700, distance is 160, passed as 160 with the tap flag.
                float distance = e.getX() - timeShiftTopInfoView.getCenterXInWindow();
                Log.i(TAG, "onSingleTapUp: " + distance);
                playSeekBar.setTouchDistance(Math.abs(distance), true);
                onTimeShiftTouchListener.onTouchTimeShit(distance > 0);
                // Synced after the listener has acted on the step.
                playSeekBar.synchronizeFirstPlayBackSecond();
            } else {
                onTimeShiftTouchListener.onClickScreenCenter();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (onTimeShiftTouchListener == null) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Uses total displacement from the gesture's start, not the per-event distanceX, and
            // runs on every scroll event, so each event triggers another step.
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Drags at least as horizontal as vertical step playback; steeper drags are ignored.
            if (Math.abs(dx) >= Math.abs(dy)) {
                playSeekBar.setTouchDistance(Math.abs(dx), false);
                onTimeShiftTouchListener.onTouchTimeShit(e2.getX() > e1.getX());
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public String getShowChannelId() {
        return showChannelId;
    }

    public void setOnTimeShiftTouchListener(OnTimeShiftTouchListener onTimeShiftTouchListener) {
        this.onTimeShiftTouchListener = onTimeShiftTouchListener;
    }

    /**
     * Receives a step direction from taps and drags, and centre taps outside the bottom band.
     */
    public interface OnTimeShiftTouchListener {
        void onTouchTimeShit(boolean isFastForward);

        void onClickScreenCenter();
    }
}
