/*
 * Shows the program time and name in a box that follows the timeline's playback marker, with an
 * indicator meant to sit over the bar. TimeShiftSeekBar calls setLeftMargin to place the box and
 * reads getStartScrollX, getLeftMargin and getProgramHalfWidth to decide whether to scroll itself
 * instead. Positions rely on laid-out widths, so they only hold after layout.
 */
package com.dalsaria.standard.live.view.player.timeshift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.view.XTextView;

/**
 * 节目信息栏
 */
public class TimeShiftTopInfoView extends GonLinearLayout {

    private XTextView tvProgramName;

    private XTextView tvProgramTime;

    private View layoutRoot;

    private GonImageView ivIndicator;

    private int leftMargin;

    public TimeShiftTopInfoView(Context context) {
        super(context);
    }

    public TimeShiftTopInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_shift_top_info_view_db_layout, this, true);
        tvProgramName = findViewById(R.id.tv_program_name);
        tvProgramTime = findViewById(R.id.tv_program_time);
        layoutRoot = findViewById(R.id.layout_root);
        ivIndicator = findViewById(R.id.iv_indicator);
        tvProgramName.startMarquee();
    }

    public void setProgramInfo(String time, String programName) {
        if (!TextUtils.isEmpty(time)) {
            tvProgramTime.setText(time);
        }
        if (!TextUtils.isEmpty(programName)) {
            tvProgramName.setText(programName);
        }
    }


    /**
     * 设置程序框的X坐标
     */
    public void setLeftMargin(float defaultWidthMargin, TimeShiftSeekBar seekBar) {
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) layoutRoot.getLayoutParams());
        // The box is centred on the marker x but never left of the centred position; once pinned
        // there, the seek bar scrolls instead.
        leftMargin = (int) (defaultWidthMargin - getProgramHalfWidth());
        if (leftMargin <= getStartScrollX()) {
            leftMargin = getStartScrollX();
        }
        layoutParams.leftMargin = leftMargin;
        // Raises the box so the indicator's centre lines up with the bar's centre line.
        layoutParams.bottomMargin = seekBar.getHeight() - seekBar.getBarCenterSize() - ivIndicator.getHeight() / 2;
        layoutRoot.setLayoutParams(layoutParams);
    }

    /**
     * 程序框居中时的X坐标
     */
    public int getStartScrollX() {
        // Left margin that centres the box in the window.
        return ResUtil.getWindowWidth() / 2 - getProgramHalfWidth();
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getProgramHalfWidth() {
        // Based on the name view's width, which is 0 before layout.
        return tvProgramName.getWidth() / 2;
    }

    /**
     * 获取指示器的中心坐标(适应窗口)
     */
    public int getCenterXInWindow(){
        int[] location = new int[2];
        layoutRoot.getLocationInWindow(location);
        // Centre of the box in window coordinates.
        return location[0] + layoutRoot.getWidth() / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the marquee started in the constructor.
        tvProgramName.stopMarquee();
    }
}
