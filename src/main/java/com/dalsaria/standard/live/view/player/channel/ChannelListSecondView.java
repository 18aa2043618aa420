/*
 * Shows the second-level channel list for the chosen category, with an empty-state message and,
 * for the favourites category, a bookmark header and extra top padding. Collection mode is decided
 * by comparing cateId with the channel_collect_cat_id string resource, and that check shapes
 * padding, the empty text, collect-flag updates and the scroll target. Key presses, clicks and
 * EventBus messages tie it to the first and third menu levels: right moves focus onward and hides
 * the left strip, left shows the strip again, and menu-state messages reset the adapter. New data
 * arrives through setChannelSecondListMenu, which reapplies favourite flags from the shared
 * FullPlayViewModel, then scrolls and restores focus. EventBus subscription lasts from attach to
 * detach.
 */
package com.dalsaria.standard.live.view.player.channel;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.palaemon.layout.DBLinearLayout;
import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.adapter.live.ChannelSecondListAdapter;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.ChannelFirstRecoverFocusEvent;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.view.EmptyView;
import com.dalsaria.standard.live.view.LiveVerticalRecyclerView;
import com.dalsaria.xlog.XLog;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelListSecondView extends DBLinearLayout {

    private static final String TAG = ChannelListSecondView.class.getSimpleName();

    private EmptyView emptyView;
    private LiveVerticalRecyclerView rvChannelSecondList;
    private ChannelSecondListAdapter menuAdapter;
    private GonRelativeLayout rlBookMarkDisplay;
    private GonLinearLayout llChannelFirstDisplay;
    private String cateId;
    private FullPlayViewModel playViewModel;
    /**
     * Set to false when a focus attempt found no row to focus. The next setChannelSecondListMenu
     * call then retries once after layout.
     */
    private boolean isGainFocus = true;

    public ChannelListSecondView(Context context) {
        super(context);
        setDuplicateParentStateEnabled(true);
        initView(context);
        initData();
        initListener();
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.channel_list_second_view_db_layout, this, true);
        rvChannelSecondList = (LiveVerticalRecyclerView) findViewById(R.id.rv_channel_second_list);
        emptyView = (EmptyView) findViewById(R.id.channel_first_iv_empty);
        rlBookMarkDisplay = (GonRelativeLayout) findViewById(R.id.ll_book_mark_display);
        llChannelFirstDisplay = (GonLinearLayout) findViewById(R.id.ll_channel_first_display);
    }

    private void initData() {
        menuAdapter = new ChannelSecondListAdapter(getContext(), rvChannelSecondList);
        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter();
        baseRecyclerAdapter.setSeizeAdapters(menuAdapter);
        rvChannelSecondList.setAdapter(baseRecyclerAdapter);
        // The context must be a FragmentActivity; the ViewModel is scoped to that activity, so it
        // is shared with other views in the same screen.
        playViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(FullPlayViewModel.class);
    }

    private void initListener() {
        rvChannelSecondList.setOnRecyclerViewPalaomenListener(keyCode -> {
            // Right with at least one channel opens the third list, hides the left strip and
            // consumes the key. Left shows the strip and notifies, but returns false so normal
            // focus movement still runs.
            if (menuAdapter.getItemCount() > 0 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT, true));
                menuAdapter.setIsLeft(false);
                llChannelFirstDisplay.setVisibility(View.GONE);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                llChannelFirstDisplay.setVisibility(View.VISIBLE);
                menuAdapter.setIsLeft(true);
                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_SECOND_LEFT_EVENT));
            } else {
                menuAdapter.setIsLeft(false);
            }
            return false;
        });
        // A click on the strip does the same as the right key, for touch input.
        llChannelFirstDisplay.setOnClickListener(view -> {
            if (menuAdapter.getItemCount() > 0) {
                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT, true));
                menuAdapter.setIsLeft(false);
                llChannelFirstDisplay.setVisibility(View.GONE);
            }
        });
    }

    public void updateCollectChannelState(List<String> collectChannels) {
        // In the favourites category the flags are left as they are, but the adapter is still
        // refreshed.
        if (!isCollect()) {
            Log.i(TAG, "updateCollectChannelState: " + FastJsonUtil.getInstance().toJson(collectChannels));
            for (ChannelDetailBean bean : menuAdapter.getList()) {
                // A null or empty id list clears every channel's flag to 0.
                if (CollectionUtil.isEmpty(collectChannels)) {
                    bean.setIsCollect(0);
                } else {
                    boolean isCollect = false;
                    // Ids are matched by exact string and blank ids are skipped; e.g. channel "a"
                    // against ["", "b", "a"] ends with isCollect true, stored as 1.
                    for (String s : collectChannels) {
                        if (!TextUtils.isEmpty(s)) {
                            if (s.equals(bean.getChannelId())) {
                                isCollect = true;
                            }
                        }
                    }
                    bean.setIsCollect(isCollect == true ? 1 : 0);
                }
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    public void setChannelSecondListMenu(List<ChannelDetailBean> channelDetailBeans) {
        if (channelDetailBeans == null) {
            channelDetailBeans = new ArrayList<>();
        }
        // -1 marks "nothing selected yet", which makes the first focus restore go to the playing
        // channel.
        menuAdapter.setSelectIndex(-1);
        menuAdapter.setList(channelDetailBeans);
        // If the LiveData holder is missing, null is passed, which resets all flags to 0 outside
        // the favourites category.
        updateCollectChannelState(playViewModel.getLiveDataCollectChannelIdList() == null ? null : playViewModel.getLiveDataCollectChannelIdList().getValue());
        showContentView(false);
        if (rvChannelSecondList != null) {
            if (!isCollect()) {
                // Outside favourites, the list opens scrolled to the channel that is playing.
                rvChannelSecondList.scrollToPosition(menuAdapter.getPlayIndex());
            }
        }
        // Posted so it runs after the new data has been laid out; it retries only if an earlier
        // focus attempt left isGainFocus false, then marks it true.
        rvChannelSecondList.post(() -> {
            if (!isGainFocus) {
                recoverChannelSecondListFocus(true, false);
                isGainFocus = true;
            }
        });

    }

    private void showContentView(boolean isCancelCollect) {
        if (!CollectionUtil.isEmpty(menuAdapter.getList())) {
            emptyView.setVisibility(View.GONE);
            rvChannelSecondList.setVisibility(View.VISIBLE);
            llChannelFirstDisplay.setVisibility(View.VISIBLE);
        } else {
            //没有频道 提示
            emptyView.setVisibility(View.VISIBLE);
            // The favourites category uses a fixed margin of 30; other categories use 236 scaled
            // to screen height.
            emptyView.setGonMarginTop(isCollect() ? 30 : GonScreenAdapter.getInstance().scaleY(236));
            emptyView.setMessage(isCollect() ? R.string.no_collect : R.string.no_channel);
            emptyView.setCollectRemind(R.string.collect_remind, isCollect());
            rvChannelSecondList.setVisibility(View.GONE);
            llChannelFirstDisplay.setVisibility(View.GONE);
            // Only an empty favourites list caused by removing a favourite sends focus back to the
            // first-level menu; an empty list after a load does not.
            if (isCollect() && isCancelCollect) {
                EventBus.getDefault().post(new ChannelFirstRecoverFocusEvent());
            }
        }
    }

    public DBVerticalRecyclerView getRvChannelSecondList() {
        return rvChannelSecondList;
    }

    public ChannelDetailBean getSelectItem() {
        return menuAdapter.getSelectItem();
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
        // Favourites mode adds 150 scaled pixels of top padding above both the list and the empty
        // view to make room for the bookmark header.
        emptyView.setGonPaddingTop(isCollect() ? GonScreenAdapter.getInstance().scaleY(150) : 0);
        rvChannelSecondList.setGonPaddingTop(isCollect() ? GonScreenAdapter.getInstance().scaleY(150) : 0);
        rlBookMarkDisplay.setVisibility(isCollect() ? View.VISIBLE : View.GONE);
        menuAdapter.setCollect(isCollect());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam msg) {
        // Uses the category id carried by the message, not the stored cateId, because this can run
        // before setCateId for the new category.
        if (msg.getCommand() == FullOperateParam.CHANNEL_FIRST_VIEW_GET_FOCUS) {
            String cateId = (String) msg.getExtraData1();
            String collectCateId = getResources().getString(R.string.channel_collect_cat_id);
            emptyView.setVisibility(View.GONE);
            if (collectCateId.equals(cateId)) {
                rvChannelSecondList.setGonPaddingTop(GonScreenAdapter.getInstance().scaleY(150));
                rlBookMarkDisplay.setVisibility(View.VISIBLE);
            } else {
                rvChannelSecondList.setGonPaddingTop(0);
                rlBookMarkDisplay.setVisibility(View.GONE);
            }
        }
        // Only in the favourites category is a channel removed once its favourite is cancelled;
        // the row disappears and the empty state is rechecked.
        if (isCollect() && msg.getCommand() == FullOperateParam.CHANNEL_SECOND_CANCEL_FAVORITE_SUCCESS) {
            String channelID = (String) msg.getExtraData1();
            if (!CollectionUtil.isEmpty(menuAdapter.getList())) {
                for (ChannelDetailBean bean : menuAdapter.getList()) {
                    if (channelID.equals(bean.getChannelId())) {
                        menuAdapter.getList().remove(bean);
                        menuAdapter.notifyDataSetChanged();
                        showContentView(true);
                        // Stopping right after remove avoids the ConcurrentModificationException
                        // that a further step of the for-each would throw.
                        break;
                    }
                }
            }
        }
        // A hidden play menu resets touch mode, so later key-driven focus is not treated as touch.
        if (msg.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT && !(boolean) msg.getExtraData1()) {
            menuAdapter.setTouchBehavior(false);
        }
        // A hidden play menu also drops any pending data-request callback, so no request fires for
        // a menu that is not shown.
        if (msg.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT && !(boolean) msg.getExtraData1()) {
            menuAdapter.removeRequestDataCallBack();
        }
    }


    public boolean isCollect() {
        return getResources().getString(R.string.channel_collect_cat_id).equals(cateId);
    }

    /**
     * 恢复CHANNEL_SECOND_LIST焦点
     *
     * @param isFrist 是从 第一次获取焦点！ 否则 是按键触发！
     */
    public void recoverChannelSecondListFocus(boolean isFrist, boolean isRequestData) {
        int index;
        // Worked case: on a first focus with selectIndex -1 and the playing channel at 5, index is
        // 5. On later calls the last selected row wins, even when it is -1.
        if (isFrist && menuAdapter.getSelectIndex() == -1) {
            index = menuAdapter.getPlayIndex();
        } else {
            index = menuAdapter.getSelectIndex();
        }
        llChannelFirstDisplay.setVisibility(CollectionUtil.isEmpty(menuAdapter.getList()) ? View.GONE : View.VISIBLE);
        // The scroll brings the target row into view, and the post waits for layout so its child
        // view exists.
        rvChannelSecondList.scrollToPosition(index);
        rvChannelSecondList.post(() -> {
            if (rvChannelSecondList != null) {
                int firstVisibleIndex = ((GridLayoutManager) rvChannelSecondList.getLayoutManager()).getFirstVisibleIndex();
                // Maps the adapter index to a child slot; e.g. index 12 with first visible 8 and 6
                // children gives child 4. getChildAt returns null for a slot out of range, which
                // sets isGainFocus to false.
                if (index >= 0 && index - firstVisibleIndex <= rvChannelSecondList.getChildCount() - 1) {
                    menuAdapter.setRequestData(isRequestData);
                    View childAt = rvChannelSecondList.getChildAt(index - firstVisibleIndex);
                    if (childAt != null) {
                        childAt.requestFocus();
                        isGainFocus = true;
                    } else {
                        isGainFocus = false;
                    }
                } else if (rvChannelSecondList.getChildCount() > 0) {
                    menuAdapter.setRequestData(isRequestData);
                    rvChannelSecondList.getChildAt(0).requestFocus();
                    isGainFocus = true;
                } else {
                    isGainFocus = false;
                }
                XLog.i(TAG, "recoverChannelSecondListFocus: " + isGainFocus + "  ");
            }
        });
    }

    public void clearSelectState() {
        FocusUtil.clearSelectRecyclerView(rvChannelSecondList);
    }

    public boolean isHaveData() {
        return !CollectionUtil.isEmpty(menuAdapter.getList());
    }

    /**
     * Compares each channel id with the channel recorded as switched to in LiveDataInstance; it is
     * false when nothing is recorded or the list is empty.
     */
    public boolean hasPlayingChannel() {
        for (ChannelDetailBean bean : menuAdapter.getList()) {
            if (LiveDataInstance.getInstance().getSwitchDetailBean() != null && bean.getChannelId().equals(LiveDataInstance.getInstance().getSwitchDetailBean().getChannelId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (menuAdapter != null) {
            // Any touch inside this view switches the adapter to touch mode until a hide-menu
            // message resets it.
            menuAdapter.setTouchBehavior(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window, so messages reach this view only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending data-request callback is removed before unregistering, so none runs after
        // the view leaves the window.
        menuAdapter.removeRequestDataCallBack();
        EventBus.getDefault().unregister(this);
    }
}
