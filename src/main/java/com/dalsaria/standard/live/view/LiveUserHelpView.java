package com.dalsaria.standard.live.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.dalsaria.gonzalez.layout.GonFrameLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;

/**
 * Covers the player on a channel that only members may watch: names the channel and tells the
 * viewer to buy a membership.
 */
public class LiveUserHelpView extends GonFrameLayout {

    private final TextView tvContent;

    public LiveUserHelpView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        tvContent = new TextView(context);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setGravity(Gravity.CENTER);
        addView(tvContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurrentProgramName(ChannelDetailBean channelDetailBean) {
        String name = channelDetailBean == null || channelDetailBean.getName() == null ? "" : channelDetailBean.getName();
        tvContent.setText(name + "\n" + getContext().getString(R.string.please_login_and_buy_member));
    }
}
