/*
 * Lays out the category lists and the program-and-date panel side by side from an inflated layout
 * and passes data to each. Channel lists go to ChannelSecondTotalView by category id, and program
 * lists go to ChannelListThirdView.
 */
package com.dalsaria.standard.live.view.player.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;

import java.util.List;

public class LiveChannelMenuView extends GonLinearLayout {

    private final ChannelSecondTotalView channelListTotalSecondView;//第二级列表 分类列表
    private final ChannelListThirdView channelListThirdView;//第三级列表 单个节目列表+回看日期列表

    public LiveChannelMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_channel_menu_view_db_layout, this, true);
        channelListTotalSecondView = (ChannelSecondTotalView) findViewById(R.id.channel_second_total_view);
        channelListThirdView = (ChannelListThirdView) findViewById(R.id.channel_list_third_view);
        setOrientation(HORIZONTAL);
    }


    /**
     * Fills the category's list, creating it hidden if needed, without showing it.
     */
    public void setSecondChannelList(String cateId, List<ChannelDetailBean> channelSecondBean) {
        channelListTotalSecondView.setSecondChannelListByCateId(cateId, channelSecondBean);
    }

    /**
     * The third panel clears its pending-request flag, re-marks subscriptions and scrolls to the
     * playing program.
     */
    public void setThirdChannelList(String cateId, List<CommonChannelProgramBean> liveThirdBeans) {
        channelListThirdView.setChannelThirdListData(liveThirdBeans);
    }
}
