/*
 * Draws a time-shift timeline and tracks how many seconds playback sits behind live. One linear
 * scale turns times into x: 3600 seconds span 0.66 of the view width, and the time held in
 * nowCalendar sits at the right end of that span, so program ticks, labels, the gradient bar and
 * the playback marker all share coordinates. fastForward and the touch setters change
 * playBackSecond, then move the companion TimeShiftTopInfoView and scroll this view so the marker
 * stays under the info box. topInfoView must be set before setProgramBeanList, initPlayBackSecond
 * or fastForward run, and refreshCurrentTime must keep nowCalendar current or every position
 * drifts.
 */
package com.dalsaria.standard.live.view.player.timeshift;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.FontHelper;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 时移seekbar
 */
public class TimeShiftSeekBar extends GonView {

    private static final String TAG = TimeShiftSeekBar.class.getSimpleName();

    private Paint mBgPaint;
    private Paint stepPaint;
    private int progressColor;
    private int progressBorder;

    /**
     * Size of the white tick drawn at each program start; the bar is centred vertically within
     * stepHeight.
     */
    private int stepWidth=0;
    private int stepHeight=0;
    /**
     * 0 means live; larger values are further in the past.
     */
    private long playBackSecond=0;/* 时移的秒数 */
    /**
     * Time the current run of repeated steps began, or 0 when no run is active; calcCurrentStep
     * measures hold time from it.
     */
    private long startExecuteFasterMill=0;
    private int currentStep=1;//默认步伐倍数1
    /* 中等速度执行时间的临界点 */
    public static final int LONG_CHANGE_MIDDLE_SPEED_TIME_MILL = 300;
    /* 超速前进时间的临界点 */
    public static final int LONG_CHANGE_LARGE_SPEED_TIME_MILL = 4000;
    /**
     * One key step moves STEP_SECOND times currentStep, so 15, 75 or 150 seconds.
     */
    public static final int STEP_SECOND = 15;
    public static final int STEP_MIDDLE_TIMES = 5;
    public static final int STEP_LARGE_TIMES = 10;
    /**
     * Timer that resets the step speed once no step has arrived for RECOVER_SPEED_TIME_MILL.
     */
    private Disposable timerDisposable;
    private int mWidth;
    public static final int RECOVER_SPEED_TIME_MILL = 1000;
    /* 当前总的时移时间 */
    private float maxTimeShift = 3600 * 3;//总的可以时移的时间(最大回看10800秒)
    private LinearGradient linearGradient;
    /**
     * Bar ends in view x, recomputed on every draw and then widened by drawBg.
     */
    private int programStartX = 0;
    private int programEndX = 0;
    /* 开始时移的总长 */
    private int mWillVisitWidth;
    /**
     * Seconds that mWillVisitWidth pixels represent; every time-to-x conversion divides by it.
     */
    private static final float PLAY_BACK_TIME = 3600;
    private long currentPlayBackMillSecond;//当前播放的时间戳(毫秒)

    /**
     * -1 means no touch distance has been given, which isTouchBehavior treats as key input.
     */
    private float touchDistance = -1;
    private boolean isClickAchieveTimeShift;/* 判断手势直达需要特殊处理 */
    /**
     * Baseline that drag distances are measured from, so a drag doesn't add up on itself.
     */
    private long firstVisiblePlayBackSecond;/* keycode时移时需要重置起始时间 */

    private List<CommonChannelProgramBean> programBeanList;

    /* 当前时间 */
    private Calendar nowCalendar;
    /**
     * Minimum horizontal gap between labels before a later label is skipped as overlapping.
     */
    private int coincidenceOffset;

    public TimeShiftSeekBar(Context context) {
        super(context);

    }

    public TimeShiftSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All x positions are measured back from this instant, so it must be refreshed to keep the
        // timeline current.
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(TimeUtil.getCurrentTimeMill());
        initAttrs(context, attrs);
        initPaint();
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeShiftSeekBar);
        // Bar thickness, 4 by default, scaled to the screen width.
        progressBorder = GonScreenAdapter.getInstance().scaleX(typedArray.getInteger(R.styleable.TimeShiftSeekBar_progressBorder, 4));
        typedArray.recycle();
    }

    private void initPaint() {
        coincidenceOffset = GonScreenAdapter.getInstance().scaleX(15);
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        stepWidth = GonScreenAdapter.getInstance().scaleX(2);
        stepHeight = GonScreenAdapter.getInstance().scaleY(13);

        stepPaint = new Paint();
        stepPaint.setAntiAlias(true);
        stepPaint.setTypeface(FontHelper.getNumRegular());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient is built once from the size at first draw and kept afterwards.
        if (linearGradient == null) {
            int startColor = getResources().getColor(R.color.color_FF2FA0E3);
            int endColor = getResources().getColor(R.color.color_FF1CC2C1);
            linearGradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
            mBgPaint.setShader(linearGradient);
        }
        // Reset every frame so the overlap check in drawText starts fresh from the leftmost label.
        lastEndTimeX = 0;
        lastEndProgramX = 0;
        if (!CollectionUtil.isEmpty(programBeanList)) {
            long startTimeStamp = programBeanList.get(0).getStartTimeStamp();
            long endTimeStamp = programBeanList.get(programBeanList.size() - 1).getEndTimeStamp();

            // When the first program started less than maxTimeShift + 3600 s ago, the bar's left
            // end is pushed that many seconds earlier still; with maxTimeShift 10800 and a start 2
            // h ago, it begins 6 h ago.
            if (TimeUtil.getCurrentTimeMill() - startTimeStamp < (maxTimeShift + PLAY_BACK_TIME) * 1000) {
                startTimeStamp = (long) (startTimeStamp - (maxTimeShift + PLAY_BACK_TIME) * 1000);
            }
            XLog.i(TAG, "paint time " + startTimeStamp + "  " + endTimeStamp);
            programStartX = getCurrentStepWidthByCurrentTime(startTimeStamp);
            programEndX = getCurrentStepWidthByCurrentTime(endTimeStamp);

            for (int i = 0; i < programBeanList.size(); i++) {
                CommonChannelProgramBean programBean = programBeanList.get(i);
                stepPaint.setColor(Color.WHITE);
                int currentStepWidth = getCurrentStepWidthByCurrentTime(programBean.getStartTimeStamp());
                // Programs are drawn in list order, which the label overlap check relies on being
                // left to right.
                canvas.drawRect(new Rect(currentStepWidth, 0, currentStepWidth + stepWidth, stepHeight), stepPaint);
                drawText(canvas, currentStepWidth, programBean, i);
            }


        } else {
            // With no programs the bar spans from maxTimeShift seconds ago to now; with 10800 s
            // and mWillVisitWidth W, that is x = -2W to W.
            programEndX = getCurrentStepWidthByCurrentTime(TimeUtil.getCurrentTimeMill());
            programStartX = getCurrentStepWidthByCurrentTime((long) (TimeUtil.getCurrentTimeMill() - (maxTimeShift * 1000)));
        }

        drawBg(canvas);
    }

    private void drawBg(Canvas canvas) {
        // The left end is held at or before 0 and the right end at or past the view width, so the
        // bar always covers the whole visible view.
        if (programStartX >= 0) {
            programStartX = 0;
        }
        if (programEndX < mWidth) {
            programEndX = mWidth;
        }

        // Top is (stepHeight - progressBorder) / 2, so the bar is centred on the ticks; with 13
        // and 4 it runs from 4 to 8.
        canvas.drawRect(new Rect(programStartX, (stepHeight - progressBorder) / 2, programEndX, ((stepHeight - progressBorder) / 2) + progressBorder), mBgPaint);
    }

    private void drawText(Canvas canvas, int currentStepWidth, CommonChannelProgramBean programBean, int i) {
        String time = CalendarUtil.getHourMinuteSecond(programBean.getStartTimeStamp());
        stepPaint.setTextSize(GonScreenAdapter.getInstance().scaleX(28));
        stepPaint.setColor(getResources().getColor(R.color.alpha_85_white));
        Rect timeBounds = new Rect();
        stepPaint.getTextBounds(time, 0, time.length(), timeBounds);
        // The time label is centred on the tick and placed below it.
        int drawTimeX = currentStepWidth - timeBounds.width() / 2;
        int drawTimeY = stepHeight + GonScreenAdapter.getInstance().scaleY(15) + timeBounds.height();
        // Drawn only when it starts more than coincidenceOffset past the previous label's right
        // edge.
        if (lastEndTimeX == 0 || drawTimeX > lastEndTimeX + coincidenceOffset) {
            canvas.drawText(time, drawTimeX, drawTimeY, stepPaint);
        }
        // Updated whether or not the label was drawn, so the next label is checked against this
        // one's extent.
        lastEndTimeX = drawTimeX + timeBounds.width();

        String name = programBean.getName();
        stepPaint.setTextSize(GonScreenAdapter.getInstance().scaleX(24));
        stepPaint.setColor(getResources().getColor(R.color.alpha_54_white));
        Rect nameBounds = new Rect();
        stepPaint.getTextBounds(name, 0, name.length(), nameBounds);
        int nameOffsetY = GonScreenAdapter.getInstance().scaleY(5);
        // The name is centred on the tick like the time, below it, and skipped by the same overlap
        // rule with its own end marker.
        currentStepWidth = currentStepWidth - nameBounds.width() / 2;
        if (lastEndProgramX == 0 || currentStepWidth > lastEndProgramX + coincidenceOffset) {
            canvas.drawText(name, currentStepWidth, drawTimeY + GonScreenAdapter.getInstance().scaleY(27) + nameOffsetY, stepPaint);
        }


        lastEndProgramX = currentStepWidth + nameBounds.width();
    }

    private int lastEndTimeX, lastEndProgramX;//存上一条的终点索引值

    public int getCurrentStepWidthByCurrentTime(long startTimeStamp) {
        // Whole seconds between nowCalendar and the timestamp; e.g. with mWillVisitWidth 1267, a
        // time 1800 s ago gives 1267 - 0.5 * 1267, cast to 633, and a future time gives x beyond
        // 1267.
        int cutTime = (int) ((nowCalendar.getTimeInMillis() - startTimeStamp) / 1000);
        return (int) (mWillVisitWidth - (cutTime / PLAY_BACK_TIME) * mWillVisitWidth);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        // Only 66% of the width holds the past hour, leaving the rest to the right of "now" for
        // later program ticks.
        mWillVisitWidth = (int) (mWidth * 0.66f);
    }

    private TimeShiftTopInfoView topInfoView;

    public void setTopInfoView(TimeShiftTopInfoView topInfoView) {
        this.topInfoView = topInfoView;
    }

    /**
     * topInfoView must already be set, because initPlayBackSecond runs first. The
     * playback time starts at the first program whose status is 1.
     */
    public void setProgramBeanList(List<CommonChannelProgramBean> programBeanList, long maxSecond) {
        // Runs first, which puts playback back at live and resets the scroll before the new list
        // is stored.
        initPlayBackSecond(maxSecond);
        this.programBeanList = programBeanList;
        // A null list, or one with no program of status 1, leaves currentPlayBackMillSecond as it
        // was.
        if (programBeanList != null) {
            for (CommonChannelProgramBean programBean : programBeanList) {
                if (programBean.getStatus() == 1) {
                    currentPlayBackMillSecond = programBean.getStartTimeStamp();
                    break;
                }
            }

        }
    }

    public void initPlayBackSecond(long maxSecond) {
        this.playBackSecond = 0;
        // The info box is placed at the live position, mWillVisitWidth, since playBackSecond was
        // just set to 0.
        topInfoView.setLeftMargin(getStartTimeShiftWidth(), this);
        maxTimeShift = maxSecond;
        scrollTo(0, 0);
        XLog.i(TAG, "initPlayBackSecond: init playBackSecond");
    }

    /**
     * 实时刷新当前时间
     */
    public void refreshCurrentTime(long historyStartTimeMill) {
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(TimeUtil.getCurrentTimeMill());
        // Without seek support the offset is derived from the history start; now 10:00:00 and
        // start 09:30:00 give 1800.
        if (historyStartTimeMill != 0 && playBackSecond != 0 && !LiveCpUtil.isSupportSeekToRealizeTimeShift()) {
            playBackSecond = (nowCalendar.getTimeInMillis() - historyStartTimeMill) / 1000;
        }
        invalidate();
    }

    public long getPlayBackSecond() {
        return playBackSecond;
    }

    /* touchDistance为 手势直达传递过来的滑动距离 */
    public void fastForward(boolean isFastForward, long totalPlayBackTime, long historyStartTimeMill, boolean isUserOperation) {
        // isArrivedMaxTime compares against this new total.
        maxTimeShift = totalPlayBackTime;
        XLog.i(TAG, "setTotalPlayBackTime: max totaltime" + totalPlayBackTime + "  " + playBackSecond + "  " + isUserOperation);
        // A non-user call only resyncs from the clock and resets the drag baseline; the step code
        // below is skipped but the box and scroll still update.
        if (!isUserOperation) {
            refreshCurrentTime(historyStartTimeMill);
            firstVisiblePlayBackSecond = playBackSecond;
        }

        // Rewinding stops at the maximum and moving forward stops at live, both before the speed
        // timer is touched.
        if (!isFastForward && isArrivedMaxTime()) {
            return;
        }

        if (isFastForward && isArrivedMinTime()) {
            return;
        }

        if (startExecuteFasterMill == 0) {
            startExecuteFasterMill = TimeUtil.getCurrentTimeMill();
        }
        // Picks the step size for this call and restarts the one-second recovery timer.
        calcCurrentStep();
        if (isUserOperation) {
            if (isFastForward) {
                if (playBackSecond > 0) {
                    if (isTouchBehavior()) {
                        // ratio scales the dragged pixels to the 3600 s span; 633.5 px of 1267
                        // gives 0.5, or 1800 s.
                        float ratio = touchDistance / mWillVisitWidth;
                        if (isClickAchieveTimeShift) {
                            // A tap-to-jump is one-shot and moves from the current position; a
                            // drag moves from firstVisiblePlayBackSecond.
                            isClickAchieveTimeShift = false;
                            playBackSecond = (long) (playBackSecond - PLAY_BACK_TIME * ratio);
                        } else {
                            playBackSecond = (long) (firstVisiblePlayBackSecond - PLAY_BACK_TIME * ratio);
                        }
                    } else {
                        playBackSecond = playBackSecond - (currentStep * STEP_SECOND);//前进一个15秒
                    }
                    // Moving forward never goes past live.
                    if (playBackSecond < 0) {
                        playBackSecond = 0;
                    }
                } else {
                    playBackSecond = 0;
                }


            } else {
                if (playBackSecond > totalPlayBackTime) {
                    playBackSecond = totalPlayBackTime;
                } else {
                    if (isTouchBehavior()) {
                        float ratio = touchDistance / mWillVisitWidth;
                        if (isClickAchieveTimeShift) {
                            isClickAchieveTimeShift = false;
                            playBackSecond = (long) (playBackSecond + PLAY_BACK_TIME * ratio);
                        } else {
                            playBackSecond = (long) (firstVisiblePlayBackSecond + PLAY_BACK_TIME * ratio);

                        }
                    } else {
                        playBackSecond = playBackSecond + (currentStep * STEP_SECOND);//后退一个15秒
                    }
                }
                Log.i(TAG, "fastForward: " + playBackSecond + "  " + totalPlayBackTime);

            }
        }

        // Moves the info box to the new marker, then scrolls the bar if the box is pinned at the
        // centre.
        topInfoView.setLeftMargin(getStartTimeShiftWidth(), this);
        scrollTo();
        XLog.i(TAG, "playBackSecond:" + playBackSecond);
    }

    private boolean isTouchBehavior() {
        // Touch distances are ignored on TV devices.
        return !ResUtil.isTv(getContext()) && touchDistance != -1;
    }


    /**
     * 计算当前的步伐速度
     */
    private void calcCurrentStep() {
        // Hold time below 300 ms keeps the current step, 300 to under 4000 ms gives 5 and over
        // 4000 ms gives 10; exactly 4000 ms changes nothing.
        long currentTimeMill = TimeUtil.getCurrentTimeMill() - startExecuteFasterMill;
        if (currentTimeMill >= LONG_CHANGE_MIDDLE_SPEED_TIME_MILL && currentTimeMill < LONG_CHANGE_LARGE_SPEED_TIME_MILL) {
            currentStep = STEP_MIDDLE_TIMES;
        } else if (currentTimeMill > LONG_CHANGE_LARGE_SPEED_TIME_MILL) {
            currentStep = STEP_LARGE_TIMES;
        }

        // The previous timer is cancelled so only the latest step schedules recovery, which fires
        // 1000 ms after the last step.
        cancelRecoverTimer();
        Observable.timer(RECOVER_SPEED_TIME_MILL, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        recoverStepSpeed();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void recoverStepSpeed() {
        // Clearing the start time lets the next step begin a new run.
        startExecuteFasterMill = 0;
        currentStep = 1;
        XLog.i(TAG, "onNext: 恢复速度" + currentStep);
    }


    private void cancelRecoverTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    public void scrollTo() {
        // Works out to marker x minus half the window width, which puts the marker at the window
        // centre.
        int scrollToX = (int) getStartTimeShiftWidth() - topInfoView.getStartScrollX() - topInfoView.getProgramHalfWidth();
        // The bar scrolls only when setLeftMargin has pinned the box at its centred position;
        // otherwise the box moves and the scroll stays.
        if (topInfoView.getLeftMargin() == topInfoView.getStartScrollX()) {
            // Scrolling stops at the left end of the bar.
            if (scrollToX < programStartX) {
                scrollToX = programStartX;
            }
            XLog.i(TAG, "scrollTo: " + scrollToX);
            scrollTo(scrollToX,0);
        }

    }

    /**
     * 获取初始时移的轨迹距离
     */
    public float getStartTimeShiftWidth() {
        // playBackSecond 0 gives mWillVisitWidth, 1800 gives half of it and values over 3600 give
        // negative x.
        return (PLAY_BACK_TIME - playBackSecond) / PLAY_BACK_TIME * mWillVisitWidth;
    }

    public String getCurrentPlayBackTime(long historyStartTimeMill, boolean isSupportSeekToRealizeTimeShift) {
        XLog.i(TAG, "getCurrentPlayBackTime  " + historyStartTimeMill + "  " + isSupportSeekToRealizeTimeShift);
        if (playBackSecond < maxTimeShift) {
            // With seek support, at live or without a history start, the time is now minus the
            // offset; otherwise the history start time is shown.
            if (isSupportSeekToRealizeTimeShift || playBackSecond == 0 || historyStartTimeMill == 0 || LiveCpUtil.isSupportSeekToRealizeTimeShift()) {
                currentPlayBackMillSecond = (nowCalendar.getTimeInMillis() - playBackSecond * 1000);
            } else {
                currentPlayBackMillSecond = historyStartTimeMill;
            }
            String playBackTime = playBackSecond == 0 ? getContext().getString(R.string.current_living) : CalendarUtil.getHourMinuteSecond(currentPlayBackMillSecond);
            playBackTime = playBackTime + "\n" + getCurrentProgramName();
            return playBackTime;
        } else {
            // Past the limit, the message shows whole hours, e.g. 10800 s gives 3.
            return String.format(getContext().getString(R.string.have_arrived_start_time), (int) (maxTimeShift / 60 / 60));
        }

    }

    public long getCurrentPlayBackMillSecond() {
        return currentPlayBackMillSecond;
    }

    public void setCurrentPlayBackMillSecond(long currentPlayBackMillSecond) {
        this.currentPlayBackMillSecond = currentPlayBackMillSecond;
    }

    public String getCurrentProgramName() {
        if (programBeanList != null) {
            for (CommonChannelProgramBean programBean : programBeanList) {
                // Both ends are inclusive, so a time on a shared boundary matches the earlier
                // program in the list.
                if (currentPlayBackMillSecond >= programBean.getStartTimeStamp() && currentPlayBackMillSecond <= programBean.getEndTimeStamp()) {
                    return programBean.getName();
                }
            }
        }
        return getResources().getString(R.string.live_temporary_program_info);
    }

    public int getBarCenterSize() {
        // Vertical centre of the ticks and bar, used to line up the info box indicator.
        return stepHeight / 2;
    }

    public boolean isArrivedMaxTime() {
        return playBackSecond >= maxTimeShift;
    }

    public boolean isArrivedMinTime() {
        return playBackSecond <= 0;
    }

    public void setTouchDistance(float touchDistance, boolean isClickAchieveTimeShift) {
        this.touchDistance = touchDistance;
        this.isClickAchieveTimeShift = isClickAchieveTimeShift;
        XLog.i(TAG, "setTouchDistance" + touchDistance + "  " + ResUtil.getWindowWidth());
    }

    public void synchronizeFirstPlayBackSecond() {
        this.firstVisiblePlayBackSecond = playBackSecond;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the recovery timer so it doesn't fire after the view is gone.
        cancelRecoverTimer();
    }
}
