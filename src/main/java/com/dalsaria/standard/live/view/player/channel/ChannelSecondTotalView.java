/*
 * Keeps one ChannelListSecondView per category id in a map. Each one is created on first use,
 * added as a full-size hidden child, and shown only while its category is current. Event-bus
 * messages choose the category to show, move focus into the current list, and set the container
 * width to 510 while the third-level panel is open or 570 otherwise. Collected-channel updates
 * from the shared view model reach only the current list.
 */
package com.dalsaria.standard.live.view.player.channel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelSecondTotalView extends GonRelativeLayout {

    private Context context;
    private FullPlayViewModel playViewModel;
    private final HashMap<String, ChannelListSecondView> mapTotalSecond = new HashMap<>();
    /**
     * Null until the first category is shown; that first show is the only one that also restores
     * focus.
     */
    private ChannelListSecondView currentSecondView;


    /**
     * Unlike the two-argument form, this sets no context, registers with no event bus and obtains
     * no view model.
     */
    public ChannelSecondTotalView(Context context) {
        super(context);
    }

    public ChannelSecondTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        EventBus.getDefault().register(this);
        // The context must be a FragmentActivity and, for the observer below, a LifecycleOwner.
        playViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(FullPlayViewModel.class);

        playViewModel.getLiveDataCollectChannelIdList().observe((LifecycleOwner) getContext(), collectChannelList -> {
            if (currentSecondView != null) {
                currentSecondView.updateCollectChannelState(collectChannelList);
            }
        });
    }

    /**
     * Creates the category's list if it is absent and fills it, without changing which list is
     * shown.
     */
    public void setSecondChannelListByCateId(String cateId, List<ChannelDetailBean> channelSecondBean) {
        ChannelListSecondView channelListSecondView = getOrCreateChannelSecondView(cateId);
        if (channelListSecondView != null) {
            channelListSecondView.setChannelSecondListMenu(channelSecondBean);
        }
    }


    /**
     * Makes the category current and shows it. Any other visible list is hidden and its selection
     * cleared, and lists already hidden are left alone.
     */
    public void showSecondChannelListByCateId(String cateId) {
        boolean isNotExist = currentSecondView == null;

        currentSecondView = getOrCreateChannelSecondView(cateId);

        Set<String> keySets = mapTotalSecond.keySet();
        Iterator<String> iterator = keySets.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ChannelListSecondView channelListSecondView = mapTotalSecond.get(key);
            if (channelListSecondView != null) {
                if (channelListSecondView == currentSecondView) {
                    channelListSecondView.setVisibility(VISIBLE);
                } else if (channelListSecondView.getVisibility() == VISIBLE) {
                    channelListSecondView.setVisibility(GONE);
                    channelListSecondView.clearSelectState();
                }
            }
        }
        if (isNotExist) {
            recoverChannelSecondViewFocus();
        }
    }

    private void recoverChannelSecondViewFocus() {
        if (currentSecondView != null) {
            // Posted so focus is requested after the visibility change has been laid out.
            currentSecondView.post(new Runnable() {
                @Override
                public void run() {
                    if (currentSecondView != null) {
                        currentSecondView.recoverChannelSecondListFocus(true, false);
                    }
                }
            });
        }
    }

    /**
     * A null map entry counts as absent. A repeated cateId returns the same view, so each category
     * has one child at most.
     */
    private ChannelListSecondView getOrCreateChannelSecondView(String cateId) {
        ChannelListSecondView channelList;
        if (mapTotalSecond.get(cateId) == null) {
            channelList = generateChannelSecondView();
            channelList.setCateId(cateId);
            channelList.setVisibility(GONE);
            mapTotalSecond.put(cateId, channelList);
            addView(channelList);
        } else {
            channelList = mapTotalSecond.get(cateId);
        }
        return channelList;
    }

    private ChannelListSecondView generateChannelSecondView() {
        ChannelListSecondView channelList = new ChannelListSecondView(context);
        channelList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return channelList;
    }

    public ChannelListSecondView getCurrentChannelSecondViewByCateId(String cateId) {
        return mapTotalSecond.get(cateId);
    }

    /**
     * Showing the third panel narrows this container to 510. Hiding it widens it to 570 and
     * returns focus to the current list. Opening the play menu resets the width to 570 and
     * restores focus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam fullOperateParam) {
        if (fullOperateParam.getCommand() == FullOperateParam.CHANNEL_FIRST_VIEW_GET_FOCUS) {
            String category = (String) fullOperateParam.getExtraData1();
            showSecondChannelListByCateId(category);
        }

        if (fullOperateParam.getCommand() == FullOperateParam.CHANNEL_FIRST_LIST_RIGHT_EVENT) {
            // Focus moves into the list only when it holds data; hasPlayingChannel decides whether
            // the playing channel is targeted.
            if (currentSecondView != null && currentSecondView.isHaveData()) {
                currentSecondView.recoverChannelSecondListFocus(currentSecondView.hasPlayingChannel(), true);
            }
        }

        if (fullOperateParam.getCommand() == FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT) {
            boolean isChannelListShow = (boolean) fullOperateParam.getExtraData1();
            if (currentSecondView != null && !isChannelListShow) {
                currentSecondView.recoverChannelSecondListFocus(false, false);
            }
            if (isChannelListShow) {
                setGonWidth(510);
            } else {
                setGonWidth(570);
            }
        }

        if (fullOperateParam.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT) {
            setGonWidth(570);
            boolean isOpenSecondMenu = (boolean) fullOperateParam.getExtraData1();
            if (isOpenSecondMenu) {
                recoverChannelSecondViewFocus();
            }

        }
    }

    public ChannelListSecondView getCurrentSecondView() {
        return currentSecondView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
