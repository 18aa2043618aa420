/*
 * Draws the channel-change overlay: channel number, name, current and next program, a time-shift
 * marker and a progress bar. Only the two-argument constructor inflates the layout and binds the
 * child views. That constructor also starts the marquees on three labels, and
 * `onDetachedFromWindow` stops them. `setTextPlayContent` resolves the current program and passes
 * it to `setChannelViewContent`, which fills every view in one pass.
 */
package com.dalsaria.standard.live.view.channel;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalsaria.gonzalez.layout.GonConstraintLayout;
import com.dalsaria.gonzalez.view.GonProgressBar;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;
import com.dalsaria.standard.live.view.XTextView;
import com.dalsaria.xlog.XLog;

/**
 * Description：频道信息布设类（频道号 频道类型 节目单 下个节目单）
 */
public class ChannelInfoView extends GonConstraintLayout {

    private XTextView tvChannelCode; //频道号
    private XTextView tvChannelName;  //频道名称
    private XTextView tvChannelContent;  //内容单
    private XTextView tvNextChannelContent;  //下个节目单
    private GonProgressBar progressChannel; //进度条
    private XTextView tvChannelCanMove; //是否能回播
    private TextView tvUpDownDisplay;   //切台显示文案

    public ChannelInfoView(Context context) {
        super(context);
    }

    public ChannelInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.play_channel_info_view_db_layout, this, true);
        tvChannelCode = findViewById(R.id.tv_channel_code);
        tvChannelName = findViewById(R.id.tv_channel_type);
        tvChannelContent = findViewById(R.id.tv_channel_content);
        tvNextChannelContent = findViewById(R.id.tv_next_channel_content);
        progressChannel = findViewById(R.id.progress_channel);
        tvChannelCanMove = findViewById(R.id.tv_time_move);
        tvUpDownDisplay = findViewById(R.id.tv_up_down_display);
        // Progress is treated as a percentage, 0 to 100.
        progressChannel.setMax(100);
        // The marquees start once here rather than on each content update.
        tvChannelName.startMarquee();
        tvNextChannelContent.startMarquee();
        tvChannelContent.startMarquee();
    }

    /**
     * 展示当前view
     *
     * @param isShow
     */
    public void showChannelInfoView(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 播放
     */
    public void setTextPlayContent(ChannelDetailBean channelDetailBean, int progress) {
        // The program already stored on the bean is preferred; otherwise it is looked up by
        // channel id and program id, which may give null.
        CommonChannelProgramBean programBean = channelDetailBean.getCurrentProgramBean() != null ?
                channelDetailBean.getCurrentProgramBean() :
                LivePlayUtil.getProgramBeanByEpgId(channelDetailBean.getChannelId(), channelDetailBean.getProgramId());
        setChannelViewContent(channelDetailBean, programBean, progress);
    }

    /**
     * 根据data设置UI的所有数据
     */
    private void setChannelViewContent(ChannelDetailBean channelDetailBean, CommonChannelProgramBean programBean, int progress) {
        // Whether EPG data is present decides the label text, where the program name comes from,
        // and whether progress is computed here.
        boolean haveEpg = channelDetailBean.getCurrentEpg() != null ? true : false;
        tvUpDownDisplay.setText(haveEpg ? R.string.channel_cut_display : R.string.channel_cut_program);
        tvChannelCode.setText(LivePlayUtil.fullChannelId(channelDetailBean.getNum()));
        tvChannelCode.setNumRegular();
        if (!TextUtils.isEmpty(channelDetailBean.getName())) {
            tvChannelName.setText(channelDetailBean.getName());
            tvChannelName.setVisibility(VISIBLE);
        } else {
            // `INVISIBLE` rather than `GONE`, so the name's space in the layout stays reserved.
            tvChannelName.setVisibility(INVISIBLE);
        }
        String nameContent = null;
        if (haveEpg) {
            nameContent = channelDetailBean.getCurrentProgramName();
        } else {
            if (programBean != null) {
                nameContent = programBean.getName();
            }
        }

        if (!TextUtils.isEmpty(nameContent)) {
            // The name may hold HTML markup, so it is parsed instead of shown raw.
            tvChannelContent.setText(Html.fromHtml(nameContent));
        } else {
            // A placeholder string fills the line when neither source gives a name.
            tvChannelContent.setText(getContext().getResources().getString(R.string.live_temporary_program_info));
        }
        // The time-shift marker shows only when the maximum shift time is a positive number, for
        // example "0" or "" hides it.
        if (TextUtils.isEmpty(channelDetailBean.getMaxShiftTime())
                || Integer.parseInt(channelDetailBean.getMaxShiftTime()) <= 0) {
            tvChannelCanMove.setVisibility(INVISIBLE);
        } else {
            tvChannelCanMove.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(channelDetailBean.getNextProgramName())) {
            // The next program's name also goes through `Html.fromHtml` after the prefix is added.
            tvNextChannelContent.setText(Html.fromHtml(String.format("下个节目：%s", channelDetailBean.getNextProgramName())));
        } else {
            tvNextChannelContent.setText(String.format("下个节目：%s", getContext().getResources().getString(R.string.live_temporary_program_info)));
        }

        // With EPG and a program, the passed `progress` is replaced by elapsed time over duration.
        // Example: start 1000, end 5000, now 2000 gives 1000/4000, so progress is 25. Otherwise
        // the caller's value is used unchanged.
        if (haveEpg && programBean != null) {
            float top = haveEpg ? TimeUtil.getCurrentTimeMill() - programBean.getStartTimeStamp() : 0.0f;
            float bottom = haveEpg ? programBean.getEndTimeStamp() - programBean.getStartTimeStamp() : 0.0f;
            progress = (int) (100 * (top / bottom));
            XLog.i("channelInfoView", "top:" + top + ":bottom:" + bottom + ":percent:" + progress);
        }
        progressChannel.setProgress(progress);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setShowing(boolean isShowing) {
        setVisibility(isShowing ? VISIBLE : GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view built with the one-argument constructor never binds its children, so there is
        // nothing to stop.
        if (tvChannelName == null) {
            return;
        }
        tvChannelName.stopMarquee();
        tvNextChannelContent.stopMarquee();
        tvChannelContent.stopMarquee();
    }
}
