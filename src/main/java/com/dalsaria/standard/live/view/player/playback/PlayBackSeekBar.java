/*
 * Draws a custom horizontal playback bar whose progress and max are longs. setProgress clamps the
 * value and schedules a redraw, and onDraw maps progress to a thumb position, drawing a
 * gradient-filled played segment, a translucent white unplayed segment, rounded end caps and a
 * round two-layer thumb.
 */
package com.dalsaria.standard.live.view.player.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.palaemon.view.DBView;
import com.dalsaria.standard.live.R;
import com.dalsaria.xlog.XLog;

public class PlayBackSeekBar extends DBView {

    private Paint paintProgress;
    private Paint paintProgressBackground;
    private Paint paintThumb;
    private Paint circlePaint;
    /**
     * The range stays 0 to 100 until setMax is called.
     */
    private long max = 100;
    private long progress = 0;

    private LinearGradient linearGradient;

    public PlayBackSeekBar(Context context) {
        super(context);
        init();
    }

    public PlayBackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayBackSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paintProgress = new Paint();
        paintProgress.setStyle(Paint.Style.FILL);
        paintProgress.setColor(Color.RED);
        paintProgress.setAntiAlias(true);//设置画笔为抗锯齿

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);//设置画笔为抗锯齿

        paintProgressBackground = new Paint();
        paintProgressBackground.setStyle(Paint.Style.FILL);
        paintProgressBackground.setARGB(0x66, 0xff, 0xff, 0xff);
        paintProgressBackground.setAntiAlias(true);//设置画笔为抗锯齿

        paintThumb = new Paint();
        paintThumb.setStyle(Paint.Style.STROKE);
        paintThumb.setAntiAlias(true);//设置画笔为抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The gradient is built once from the width at the first draw, then shared by the played
        // segment and the thumb's outer circle.
        if (linearGradient == null) {
            linearGradient = new LinearGradient(0, 0, width, 0, new int[]{
                    0xFF2FA0E3, 0xFF1CC2C1
            }, null, Shader.TileMode.REPEAT);
            paintProgress.setShader(linearGradient);
        }

        // Worked example: width 400, height 40, progress 50, max 100 gives left = 0.5 * 360 = 180,
        // halfHeight 20, quarterHeight 10. The track band runs from y 10 to 30, the played rect
        // spans x 10 to 190 and the unplayed one x 210 to 390, leaving a gap around the thumb
        // centred at x 200. Scaling by width minus height keeps that centre between 20 and 380.
        float left = progress * 1f / max * (width - height);
        int halfHeight = height / 2;
        int quarterHeight = height / 4;
        //绘制进度条左边的圆
        canvas.drawCircle(quarterHeight, halfHeight, quarterHeight, paintProgress);
        // The drawArc overload with four float bounds exists only from API 21, so older devices
        // draw no right end cap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //绘制进度条右边半圆
            canvas.drawArc(
                    width - quarterHeight * 2, halfHeight - quarterHeight, width, halfHeight + quarterHeight, 270, 180, true, paintProgressBackground);
        }
        //绘制进度条
        canvas.drawRect(new Rect(quarterHeight, halfHeight - quarterHeight, (int) (left + halfHeight) - (height - halfHeight) / 2, halfHeight + quarterHeight), paintProgress);
        //未走过部分
        canvas.drawRect(new Rect((int) (left + halfHeight) + (height - halfHeight) / 2, halfHeight - quarterHeight, width - quarterHeight, halfHeight + quarterHeight), paintProgressBackground);

        // Thumb sizes follow the screen adapter: the outer circle's radius is scaleY(14), its
        // centre that far above the bottom plus a quarter height, and the white dot of radius
        // scaleY(5) drawn on it has the shader cleared so its plain color shows.
        int space = GonScreenAdapter.getInstance().scaleY(14);
        circlePaint.setColor(getResources().getColor(R.color.color_FF00D6FF));
        circlePaint.setShader(linearGradient);
        canvas.drawCircle(left + halfHeight, height - space + quarterHeight, space, circlePaint);

        int solidSpace = GonScreenAdapter.getInstance().scaleY(5);
        circlePaint.setShader(null);
        circlePaint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(left + halfHeight, height - space + quarterHeight, solidSpace, circlePaint);
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        // Out-of-range values are clamped, not rejected: -5 becomes 0 and anything at or above max
        // becomes max. Both the raw and clamped values are logged, and postInvalidate allows calls
        // from outside the main thread.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress >= max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        XLog.i("--seek--", "seekbar::" + progress);
        XLog.i("--seek--", "seekbar pro::" + this.progress);
        postInvalidate();
    }
}
