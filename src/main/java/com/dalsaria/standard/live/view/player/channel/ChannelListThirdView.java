/*
 * Shows a panel of replay dates beside the programs of the chosen date, driven by D-pad keys and
 * event-bus messages. When a date gains focus, a request for that date's programs goes to the
 * shared FullPlayViewModel. The results come back through setChannelThirdListData, which also
 * marks the programs the user has subscribed to. CHANNEL_THIRD_LIST_STATE_EVENT and
 * PLAY_MENU_VISIBLE_STATE_EVENT messages fade the panel in or out and restore focus. The flags
 * isProgramLeft and isRequestingProgram are shared by the key listeners and the date-focus
 * callback, and they decide whether a date focus change sends a new request.
 */
package com.dalsaria.standard.live.view.player.channel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.adapter.live.ChannelProgramBackDateAdapter;
import com.dalsaria.standard.live.adapter.live.ChannelThirdListAdapter;
import com.dalsaria.standard.live.animation.LiveAnimationListener;
import com.dalsaria.standard.live.bean.LocalChannelSubScribeBean;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.event.play.UserSubscribeEvent;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.view.EmptyView;
import com.dalsaria.standard.live.view.LiveVerticalRecyclerView;
import com.dalsaria.xlog.XLog;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelListThirdView extends GonLinearLayout {

    private static final String TAG = ChannelListThirdView.class.getSimpleName();

    private final Context context;
    private final FullPlayViewModel playViewModel;
    private ChannelThirdListAdapter channelThirdListAdapter;
    private LiveVerticalRecyclerView rvChannelThirdList;
    private LiveVerticalRecyclerView rvProgramBackData;

    private int datePlayIndex;//回看节目时间表，用于接收播放列表的时间顺序标志
    private ChannelProgramBackDateAdapter backDateAdapter;
    private ViewPropertyAnimator propertyAnimator;
    /**
     * Holds the last value carried by CHANNEL_THIRD_LIST_STATE_EVENT; key handling and every focus
     * request in this view act only while it is true.
     */
    private boolean isPlayMenuShowing;

    /**
     * Program row to focus when moving right into the program list; kept in a field so the posted
     * runnable reads the index computed just before it.
     */
    private int recoverFocusIndex;
    private EmptyView emptyView;
    /**
     * Set when the user presses left out of the program list, so the date that then takes focus
     * does not request its programs again; cleared by that focus change or when the panel finishes
     * hiding.
     */
    private boolean isProgramLeft = false;
    /**
     * True from a date-triggered request until data arrives; while true, the right key on the date
     * list is consumed without moving focus.
     */
    private boolean isRequestingProgram;

    /**
     * The context is cast to both FragmentActivity and LifecycleOwner, so this view must be
     * inflated in such an activity; the observer re-marks subscriptions only once the program list
     * holds items.
     */
    public ChannelListThirdView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAdapter();
        initListener();
        playViewModel = ViewModelProviders.of((FragmentActivity) context).get(FullPlayViewModel.class);
        playViewModel.getLocalSubScribeList().observe((LifecycleOwner) context, localChannelSubScribeBeans -> {
            if (channelThirdListAdapter.getList().size() > 0) {
                updateSubScribeInfo(localChannelSubScribeBeans);
            }
        });
    }

    private void initView() {
        // Registered at construction and again on each attach, and unregistered in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
        setDuplicateParentStateEnabled(true);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.alpha_70_black));
        LayoutInflater.from(context).inflate(R.layout.channel_list_third_view_db_layout, this, true);
        rvChannelThirdList = (LiveVerticalRecyclerView) findViewById(R.id.rv_channel_third_list);
        rvProgramBackData = (LiveVerticalRecyclerView) findViewById(R.id.rv_program_back_data);
        emptyView = (EmptyView) findViewById(R.id.channel_second_date_iv_empty);

        // Each date row gets 30 below and 20 on each side, all scaled with GonScreenAdapter's
        // horizontal factor.
        rvProgramBackData.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = GonScreenAdapter.getInstance().scaleX(30);
                outRect.left = GonScreenAdapter.getInstance().scaleX(20);
                outRect.right = GonScreenAdapter.getInstance().scaleX(20);
            }
        });

        // Starts hidden; only startAnimation(true) makes it visible.
        setVisibility(GONE);

    }

    private void initAdapter() {

        channelThirdListAdapter = new ChannelThirdListAdapter(context);
        BaseRecyclerAdapter channelThirdListBaseAdapter = new BaseRecyclerAdapter();
        channelThirdListBaseAdapter.setSeizeAdapters(channelThirdListAdapter);
        rvChannelThirdList.setAdapter(channelThirdListBaseAdapter);

        backDateAdapter = new ChannelProgramBackDateAdapter(getContext(), rvProgramBackData);
        BaseRecyclerAdapter backDateRvAdapter = new BaseRecyclerAdapter();
        backDateRvAdapter.setSeizeAdapters(backDateAdapter);
        rvProgramBackData.setAdapter(backDateRvAdapter);
        initProgramDateAdapter();

        // Pressing left in the program list moves focus to the date list.
        rvChannelThirdList.setFocusLeftId(R.id.rv_program_back_data);
    }

    /**
     * Loads replay dates from the stored config and reverses that list in place before handing it
     * to the adapter; a missing config or empty date list leaves the dates already shown
     * unchanged.
     */
    private void initProgramDateAdapter() {
        CommonConfigBean commonConfigBean = CommonSpUtil.getConfigBean();
        if (commonConfigBean != null && !CollectionUtil.isEmpty(commonConfigBean.getDate())) {
            Collections.reverse(commonConfigBean.getDate());
            backDateAdapter.setList(commonConfigBean.getDate());
            backDateAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        // While the menu shows, left on the date list hides this panel by posting the state event
        // with false. Right moves into the program list only if no request is pending and programs
        // exist. Both keys are consumed either way, and other keys fall through.
        rvProgramBackData.setOnRecyclerViewPalaomenListener(keyCode -> {
            if (isPlayMenuShowing) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    sendChannelListStateEvent();
                    isProgramLeft = false;
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (!isRequestingProgram) {
                        if (!CollectionUtil.isEmpty(channelThirdListAdapter.getList())) {
                            setPlayChannelThirdListFocus();
                        }
                    }
                    return true;
                }
            }
            return false;
        });

        // Only records a left press; it returns false so the default focus move to the date list
        // still happens.
        rvChannelThirdList.setOnRecyclerViewPalaomenListener(keyCode -> {
            if (isPlayMenuShowing) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    isProgramLeft = true;
                }
            }
            return false;
        });

        // Each date that gains focus asks the view model for its programs, unless focus arrived by
        // leaving the program list leftward; in that case both flags are reset and nothing is
        // requested.
        backDateAdapter.setDateFocusListener((index, date) -> {

            if (!isProgramLeft) {
                isRequestingProgram = true;
                playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_PROGRAM_DATE_LIST_EVENT, index, date));
            } else {
                isRequestingProgram = false;
                isProgramLeft = false;
            }
        });
    }

    /**
     * This view is also a subscriber, so onGetMessage receives this event too and fades the panel
     * out.
     */
    public void sendChannelListStateEvent() {
        EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT, Boolean.valueOf(false)));
    }


    /**
     * Sets isSub to 1 on each program whose non-empty EPG id equals that of any subscribed entry,
     * and to 0 otherwise. Example: programs with ids A, empty and B against subscriptions [B] give
     * 0, 0, 1. Returns false without refreshing when there are no programs or the list is null, so
     * the caller knows to refresh.
     */
    private boolean updateSubScribeInfo(List<LocalChannelSubScribeBean> localSubScribeList) {
        List<CommonChannelProgramBean> programBeans = channelThirdListAdapter.getList();
        if (CollectionUtil.isEmpty(programBeans) || localSubScribeList == null) {
            return false;
        }

        for (int i = 0; i < programBeans.size(); i++) {
            CommonChannelProgramBean programBean = programBeans.get(i);
            boolean isSubScribe = false;
            for (int j = 0; j < localSubScribeList.size(); j++) {
                LocalChannelSubScribeBean localChannelSubScribeBean = localSubScribeList.get(j);
                if (!TextUtils.isEmpty(programBean.getEpgId()) && programBean
                                .getEpgId().equals(localChannelSubScribeBean.getEpgId())) {
                    isSubScribe = true;
                    break;
                }
            }
            programBean.setIsSub(isSubScribe ? 1 : 0);
        }
        channelThirdListAdapter.notifyDataSetChanged();
        return true;
    }

    public void setChannelThirdListData(List<CommonChannelProgramBean> programList) {
        // Clearing the pending flag lets the right key enter the program list again.
        isRequestingProgram = false;

        channelThirdListAdapter.setList(programList);
        //订阅信息
        if (!updateSubScribeInfo(playViewModel.getLocalSubScribeList().getValue())) {
            channelThirdListAdapter.notifyDataSetChanged();
        }
        boolean isEmpty = CollectionUtil.isEmpty(channelThirdListAdapter.getList());
        rvChannelThirdList.setVisibility(isEmpty ? GONE : VISIBLE);
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);

        //默认定位到当前播放的节目上
        if (rvChannelThirdList != null) {
            int currentIndex = channelThirdListAdapter.getPlayIndex();
            // With no playing program it scrolls to the middle. For 7 items, (7-1)/2 = 3. For an
            // empty list, Java integer division gives (0-1)/2 = 0.
            currentIndex = currentIndex == -1 ? (channelThirdListAdapter.getList().size() - 1) / 2 : currentIndex;
            rvChannelThirdList.scrollToPosition(currentIndex);
        }
    }

    /**
     * CHANNEL_THIRD_LIST_STATE_EVENT carries a Boolean: true fades in and reloads the dates, false
     * fades out. PLAY_MENU_VISIBLE_STATE_EVENT acts only on false, hiding the panel and ending
     * touch behavior in the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam fullOperateParam) {
        if (fullOperateParam.getCommand() == FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT) {
            isPlayMenuShowing = (boolean) fullOperateParam.getExtraData1();
            startAnimation(isPlayMenuShowing);
            if (isPlayMenuShowing) {
                initProgramDateAdapter();
            }
        }

        if (fullOperateParam.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT) {
            if (!((boolean) fullOperateParam.getExtraData1())) {
                startAnimation(false);
                channelThirdListAdapter.setTouchBehavior(false);
            }
        }

    }

    /**
     * Updates only the first program whose EPG id matches the event, then stops, since one refresh
     * covers the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeSuccess(UserSubscribeEvent event) {
        if (CollectionUtil.isEmpty(channelThirdListAdapter.getList())) return;
        for (CommonChannelProgramBean bean : channelThirdListAdapter.getList()) {

            if (!TextUtils.isEmpty(bean.getEpgId()) && bean.getEpgId().equals(event.getEpgId())) {
                if (event.isSureSubscribe()) {
                    bean.setIsSub(1);
                } else {
                    bean.setIsSub(0);
                }
                channelThirdListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Cancels any running fade first so a quick show-then-hide does not overlap two fades. Showing
     * makes the view visible at once and fades alpha to 1. Hiding fades to 0, and only when that
     * ends does it set GONE, drop focus and reset isProgramLeft.
     */
    public void startAnimation(boolean isShow) {
        if (propertyAnimator != null) {
            propertyAnimator.cancel();
        }
        if (isShow) {
            setVisibility(VISIBLE);
            propertyAnimator = animate().alpha(1.0f).setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME).setListener(new LiveAnimationListener() {
                @Override
                protected void animationEnd() {
                    setVisibility(VISIBLE);
                }

                @Override
                protected void animationStart() {

                }
            });
            // Posted so the date focus is set after the now-visible panel has been laid out.
            post(() -> {
                if (rvProgramBackData != null) {
                    setProgramPlayDateFocus(true);
                }
            });
        } else {
            propertyAnimator = animate().alpha(0.0f).setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME).setListener(new LiveAnimationListener() {
                @Override
                protected void animationEnd() {
                    if (!isShow) {
                        setVisibility(GONE);
                        rvChannelThirdList.clearFocus();
                        isProgramLeft = false;
                    }
                }

                @Override
                protected void animationStart() {
                }
            });
        }
        propertyAnimator.start();
    }

    /**
     * Chooses the date index in three steps: start from the adapter's selected date; for the
     * program menu, replace it with the date containing the current time; then, if the switched
     * channel matches the channel selected in the view model and has a current EPG, use that EPG's
     * start date.
     */
    public void setProgramPlayDateFocus(boolean isProgramMenu) {
        XLog.i(TAG, "setProgramPlayDateFocus: recover Focus");
        datePlayIndex = backDateAdapter.getSelectIndex();
        if (isProgramMenu) {
            datePlayIndex = backDateAdapter.getPlayIndex(TimeUtil.getCurrentTimeMill());
        }

        ChannelDetailBean switchChannel = LiveDataInstance.getInstance().getSwitchDetailBean();
        ChannelDetailBean playChannel = playViewModel.getChannelSecondSelect().getValue();
        if (playChannel != null && switchChannel != null && switchChannel.getCurrentEpg() != null && playChannel
                        .getChannelId().equals(switchChannel.getChannelId())) {
            datePlayIndex = backDateAdapter.getPlayIndex(switchChannel.getCurrentEpg().getStartTimeStamp());
        }

        // Scrolling first binds the target row, so the posted lookup can find it as a child.
        rvProgramBackData.scrollToPosition(datePlayIndex);
        rvProgramBackData.post(() -> {
            if (rvProgramBackData != null) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) rvProgramBackData.getLayoutManager();
                int firstPosition = gridLayoutManager.getFirstVisibleIndex();
                // getChildAt counts only attached children, so the adapter position is offset by
                // the first visible index. Example: date 5 with first visible 3 gives child 2. An
                // index outside the children yields null, which falls back to the first child.
                View focusView = rvProgramBackData.getChildAt(datePlayIndex - firstPosition);
                if (isPlayMenuShowing && focusView != null) {
                    XLog.i(TAG, "firstFocusView focus");
                    focusView.requestFocus();
                } else {
                    View firstView = rvProgramBackData.getChildAt(0);
                    if (isPlayMenuShowing && firstView != null) {
                        firstView.requestFocus();
                    }
                }
            }
        });

    }

    /**
     * Picks the row to focus: the selected row, else the playing row, else the middle. Example: no
     * selection and nothing playing among 5 items gives (5-1)/2 = 2.
     */
    private void setPlayChannelThirdListFocus() {
        int selectIndex = channelThirdListAdapter.getSelectIndex();
        if (selectIndex != -1) {
            recoverFocusIndex = selectIndex;
        } else {
            recoverFocusIndex = channelThirdListAdapter.getPlayIndex();
        }
        if (recoverFocusIndex == -1) {
            recoverFocusIndex = (channelThirdListAdapter.getList().size() - 1) / 2;
        }

        rvChannelThirdList.scrollToPosition(recoverFocusIndex);
        rvChannelThirdList.post(() -> {
            if (rvChannelThirdList != null) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) rvChannelThirdList.getLayoutManager();
                int firstPosition = gridLayoutManager.getFirstVisibleIndex();
                View focusView = rvChannelThirdList.getChildAt(recoverFocusIndex - firstPosition);
                if (isPlayMenuShowing && focusView != null) {
                    XLog.i(TAG, "setPlayChannelThirdListFocus focus");
                    focusView.requestFocus();
                }
            }
        });

    }

    public void cancelAnimator() {
        if (propertyAnimator != null) {
            propertyAnimator.cancel();
        }
    }

    /**
     * Any touch on the panel puts the adapter into touch behavior; hiding the play menu turns it
     * off again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        XLog.i(TAG, "isTouchBehavior touch model");
        if (channelThirdListAdapter != null) {
            channelThirdListAdapter.setTouchBehavior(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any fade before unregistering, so no animation keeps running on the detached view.
        cancelAnimator();
        EventBus.getDefault().unregister(this);
    }
}
