/*
 * Binds channel beans to list rows, showing number, name, current program, a pay/free badge, a
 * collect icon, and a looping Lottie animation on the row whose channel id matches
 * LiveDataInstance's switch channel. Focusing a row records selectIndex and stores the channel as
 * the view model's second-select. It also debounces a GET_PROGRAM_LIST request through the shared
 * channelDataParam field and delayRequestProgramRunnable. A click calls switchChannel, as does
 * focus on a non-TV device after setTouchBehavior(true). A long press posts a cancel-favorite
 * event on EventBus carrying isCollect. Until a shared-preference flag is set, a long-press guide
 * popup appears 250 ms after focus; removeRequestDataCallBack cancels both delayed runnables and
 * closes that popup.
 */
package com.dalsaria.standard.live.adapter.live;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.LottieHelper;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;
import com.dalsaria.standard.live.view.GonLottieAnimationView;
import com.dalsaria.standard.live.view.XTextView;
import com.dalsaria.xlog.XLog;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

import org.greenrobot.eventbus.EventBus;

public class ChannelSecondListAdapter extends CommonSeizeAdapter<ChannelDetailBean> {
    private static final String TAG = ChannelSecondListAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * The row that last gained focus while the guide flag was unset; it anchors the guide popup
     * and is where the guide runnable is posted.
     */
    private View collectRemindView;
    /**
     * Created once and reused, so removeCallbacks can match the exact instance that was posted.
     */
    private Runnable collectRemindRunnable;
    /**
     * Built on first display and kept for later displays.
     */
    private PopupWindow collectRemindPopupWindow;
    private final FullPlayViewModel playViewModel;
    private int selectIndex;
    private final RecyclerView recyclerView;
    /**
     * When false, the next focus skips the program-list request and resets this to true, so a
     * false value suppresses exactly one request.
     */
    private boolean isRequestData = true;
    private boolean mIsLeft = false;
    /**
     * When true, the collect icon is hidden and the guide is never shown. The value is also passed
     * along in the long-press event.
     */
    private boolean isCollect;
    /**
     * Consumed by the next focus gain on a non-TV device, which turns that focus into a channel
     * switch.
     */
    private boolean isTouchBehavior;

    public ChannelSecondListAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        // Takes the activity from the RecyclerView's context, not the context argument, and that
        // context must be a FragmentActivity.
        playViewModel = ViewModelProviders.of((FragmentActivity) recyclerView.getContext()).get(FullPlayViewModel.class);
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new ChannelSecondViewHolder(parent);
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    class ChannelSecondViewHolder extends BaseViewHolder {

        private final GonLottieAnimationView ivPlayingState;
        private final XTextView tvChannelInfo;
        private final XTextView tvChannelInfoNum;
        private final GonTextView tvProgramName;
        private final GonImageView ivChannelType;

        public ChannelSecondViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_second_menu_item_db_layout, parent, false));
            ivPlayingState = itemView.findViewById(R.id.iv_playing_state);
            tvChannelInfo = itemView.findViewById(R.id.tv_channel_info);
            tvChannelInfoNum = itemView.findViewById(R.id.tv_channel_num);
            tvProgramName = itemView.findViewById(R.id.tv_program_name);
            ivChannelType = itemView.findViewById(R.id.iv_channel_type);

            // The animation is loaded once per holder. MAX_VALUE repeats keep it looping while
            // played, and binding only toggles play, pause and visibility.
            ivPlayingState.setImageAssetsFolder(LottieHelper.getLottieImageFolder());
            ivPlayingState.setAnimation(LottieHelper.loadLottieFile("playing.json"));
            ivPlayingState.setRepeatCount(Integer.MAX_VALUE);

            tvChannelInfoNum.setNumRegular();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
            int location = seizePosition.getSubSourcePosition();
            itemView.setTag(location);
            ChannelDetailBean item = getItem(location);
            // Free channels show the limited-free badge only when flagged. The pay-can-see check
            // further down can then replace this badge, so the order of the two blocks decides
            // which icon wins.
            if (LiveJudgeUtil.isFree(item.getIsPay())) {
                ivChannelType.setVisibility(item.isShowLimitedFree() ? View.VISIBLE : View.GONE);
                ivChannelType.setImageResource(R.drawable.channel_limit_free);
            } else {
                ivChannelType.setVisibility(View.GONE);
            }

            //显示收藏的状态的icon
            tvChannelInfo.setGonDrawableRight(isShowCollectStateIcon(item) ? ResUtil.getDrawable(R.drawable.channel_collect_state_selector) : null, GonScreenAdapter.getInstance().scaleX(5), GonScreenAdapter.getInstance().scaleX(40), GonScreenAdapter.getInstance().scaleY(40));

            if (!TextUtils.isEmpty(item.getName())) {
                tvChannelInfo.setText(item.getName());
            }
            if (!TextUtils.isEmpty(String.valueOf(item.getNum()))) {
                tvChannelInfoNum.setText(LivePlayUtil.fullChannelId(item.getNum()));
            }

            // The program name is parsed as HTML. INVISIBLE rather than GONE keeps the row's
            // layout space when there is no program.
            if (!TextUtils.isEmpty(item.getCurrentProgramName())) {
                tvProgramName.setText(Html.fromHtml(item.getCurrentProgramName()));
                tvProgramName.setVisibility(View.VISIBLE);
            } else {
                tvProgramName.setVisibility(View.INVISIBLE);
            }

            // Applies to pay-can-see channels for non-VIP users in the loss-try-see area,
            // overriding whatever badge was set above.
            if (LiveCpUtil.isLossTrySeeArea() && LiveJudgeUtil.isPayCanSee(item.getIsPay()) && !LiveJudgeUtil.isVip()) {
                ivChannelType.setVisibility(View.VISIBLE);
                ivChannelType.setImageResource(R.drawable.channel_pay_can_see_icon);
            }

            if (null != LiveDataInstance.getInstance().getSwitchDetailBean()) {
                ChannelDetailBean channel = LiveDataInstance.getInstance().getSwitchDetailBean();
                if (channel != null) {

                    // Matching is by channel id. equals is called on the current channel's id, so
                    // that id must not be null.
                    if (channel.getChannelId().equals(item.getChannelId())) {
                        ivPlayingState.playAnimation();
                        ivPlayingState.setVisibility(View.VISIBLE);
                    } else {
                        ivPlayingState.pauseAnimation();
                        ivPlayingState.setVisibility(View.INVISIBLE);
                    }
                }
            }

            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    // Reads the position at focus time from the SeizePosition captured at bind.
                    selectIndex = seizePosition.getSubSourcePosition();

                    // Debounces focus. Each new focus cancels the pending request, so only a
                    // channel that keeps focus for 400 ms sends a GET_PROGRAM_LIST param. The runnable reads
                    // the shared channelDataParam field when it fires.
                    if (isRequestData) {
                        recyclerView.removeCallbacks(delayRequestProgramRunnable);
                        channelDataParam = new FullOperateParam(FullOperateParam.GET_PROGRAM_LIST, item);
                        recyclerView.postDelayed(delayRequestProgramRunnable, 400);
                    } else {
                        isRequestData = true;
                    }
                    // Publishes the focused channel; the date adapter reads this value when a date
                    // row gains focus.
                    playViewModel.setChannelSecondSelect(item);
                    DalsaRiaLive.getInstance().tryRequestBaseConfig();
                    XLog.i(TAG, "isTouchBehavior" + isTouchBehavior);
                    // Only on non-TV devices. The switch runs 100 ms later, and the flag is
                    // cleared at once so later focus changes do not switch again.
                    if (!ResUtil.isTv(itemView.getContext()) && isTouchBehavior) {
                        XLog.i(TAG, "is touch mode switch channel");
                        itemView.postDelayed(() -> {
                            if (itemView != null) {
                                switchChannel(item);
                            }
                        }, 100);
                        isTouchBehavior = false;
                    }
                }

                // Runs on both gain and loss, so losing focus closes any guide popup and cancels
                // its pending display.
                displayLongPressCollectGuide(view, hasFocus);

                tvChannelInfo.setMarQueenByFocus(hasFocus);
                tvChannelInfoNum.setNumTypefaceByFocus(hasFocus);
                FocusUtil.setSelectRecyclerChildView(recyclerView, selectIndex, mIsLeft);
            });

            itemView.setOnClickListener(view -> {
                switchChannel(item);
            });

            // Returning true consumes the long press, so it does not also fire the click.
            itemView.setOnLongClickListener(v -> {
                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_SECOND_CANCEL_FAVORITE, item, isCollect));
                return true;
            });
        }
    }

    /**
     * Overwritten on each debounced focus gain; the runnable sends whatever value the field holds
     * when it fires.
     */
    private FullOperateParam channelDataParam;
    /**
     * Public so outside code can remove it from the RecyclerView's queue.
     */
    public Runnable delayRequestProgramRunnable = new Runnable() {
        @Override
        public void run() {
            playViewModel.setLiveDataFullOperate(channelDataParam);
        }
    };

    /**
     * If live (neither time-shift nor playback) is playing and the tapped channel is the current
     * one, it posts HIDE_CHANNEL_LIST_EVENT and sends REFRESH_CURRENT_PLAY_CHANNEL_INFO. Every
     * other case, including no current channel, sends GET_CHANNEL_DETAIL.
     */
    private void switchChannel(ChannelDetailBean channelDetailBean) {
        ChannelDetailBean channelDetailBeanNow = LiveDataInstance.getInstance().getSwitchDetailBean();
        if (!LiveJudgeUtil.isTimeShift(playViewModel.getCommonChannelPlayBean()) && !LiveJudgeUtil.isPlayBack(playViewModel.getCommonChannelPlayBean()) && playViewModel.isPlaying() && (null != channelDetailBeanNow && channelDetailBeanNow.getChannelId().equals(channelDetailBean.getChannelId()))) {
            EventBus.getDefault().post(new FullOperateParam(FullOperateParam.HIDE_CHANNEL_LIST_EVENT));
            playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.REFRESH_CURRENT_PLAY_CHANNEL_INFO, channelDetailBean));
        } else {
            playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_CHANNEL_DETAIL, channelDetailBean));
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * Returns the index of the row whose channel id matches the current switch channel. It falls
     * back to 0 when there is no current channel, no match, or an empty list.
     */
    public int getPlayIndex() {
        int playIndex = 0;
        if (null != LiveDataInstance.getInstance().getSwitchDetailBean()) {
            ChannelDetailBean channelDetailBeanNow = LiveDataInstance.getInstance().getSwitchDetailBean();
            if (getList() != null) {
                for (int i = 0; i < getList().size(); i++) {
                    ChannelDetailBean channelBean = getList().get(i);
                    if (channelDetailBeanNow != null && channelDetailBeanNow.getChannelId().equals(channelBean.getChannelId())) {
                        playIndex = i;
                        break;
                    }
                }
            }
        }
        return playIndex;
    }

    /**
     * Returns null when selectIndex is outside the list, for example when the list is empty.
     */
    public ChannelDetailBean getSelectItem() {
        if (selectIndex < 0 || selectIndex > getList().size() - 1) {
            return null;
        }
        return getList().get(selectIndex);
    }

    public void setRequestData(boolean requestData) {
        isRequestData = requestData;
    }

    /**
     * Forwarded to FocusUtil on every focus change of a row.
     */
    public void setIsLeft(boolean isLeft) {
        this.mIsLeft = isLeft;
    }

    public void setTouchBehavior(boolean touchBehavior) {
        isTouchBehavior = touchBehavior;
        XLog.i(TAG, "setTouchBehavior" + touchBehavior);
    }

    /**
     * While the guide flag is unset, each focus change first closes the popup and cancels the
     * pending display, and a gain reposts it 250 ms later on that row. When the runnable fires, it
     * shows the popup only if the list still has a focused child and isCollect is false, then sets
     * the flag so the guide never appears again. Once the flag is set, this only closes the popup.
     */
    private void displayLongPressCollectGuide(View view, boolean hasFocus) {
        if (!CommonSpUtil.getBoolean(CommonSpUtil.SpKey.COLLECT_GUIDE_FLAG, false)) {
            if (collectRemindRunnable == null) {
                collectRemindRunnable = () -> {
                    if (collectRemindView != null && FocusUtil.getChildHaveFocus(recyclerView) && !isCollect) {
                        showLongPressGuideView(collectRemindView);
                        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.COLLECT_GUIDE_FLAG, true);
                    }
                };
            }

            closeRemindPopupWindow();

            view.removeCallbacks(collectRemindRunnable);

            if (hasFocus) {
                collectRemindView = view;
                view.postDelayed(collectRemindRunnable, 250);
            }
        } else {
            closeRemindPopupWindow();
        }
    }

    /**
     * The popup is not focusable, so the row keeps key focus while the guide is shown. Its image
     * is sized 334 by 60 in Gon units.
     */
    private void showLongPressGuideView(View anchor) {
        closeRemindPopupWindow();
        if (collectRemindPopupWindow == null) {
            GonImageView gonImageView = new GonImageView(mContext);
            gonImageView.setImageResource(R.drawable.channel_collect_remind);

            gonImageView.setGonWidth(334);
            gonImageView.setGonHeight(60);

            collectRemindPopupWindow = new PopupWindow(gonImageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            collectRemindPopupWindow.setTouchable(true);
            collectRemindPopupWindow.setFocusable(false);
            collectRemindPopupWindow.setBackgroundDrawable(null);
            collectRemindPopupWindow.setOutsideTouchable(true);
            collectRemindPopupWindow.setAnimationStyle(R.style.FadeInAndOutAnimation);
        }

        // showAsDropDown places the popup below the anchor. The x offset moves it past the row's
        // right edge plus 11 scaled units, and the y offset lifts it by the row height, then
        // lowers it 20 scaled units. Example: with unit scale and a 300×80 row, the offsets are
        // 311 and -60, putting the popup's top 20 px below the row's top.
        int widthOfset = anchor.getWidth() + GonScreenAdapter.getInstance().scaleX(11);
        int heightOfset = -anchor.getHeight() + GonScreenAdapter.getInstance().scaleX(20);
        collectRemindPopupWindow.showAsDropDown(anchor, widthOfset, heightOfset);
    }


    public void closeRemindPopupWindow() {
        if (null != collectRemindPopupWindow && collectRemindPopupWindow.isShowing()) {
            collectRemindPopupWindow.dismiss();
        }
    }

    /**
     * Cancels the pending guide display and program-list request and closes the popup.
     */
    public void removeRequestDataCallBack() {
        if (collectRemindView != null) {
            collectRemindView.removeCallbacks(collectRemindRunnable);
        }
        recyclerView.removeCallbacks(delayRequestProgramRunnable);
        closeRemindPopupWindow();
    }

    /**
     * The collect icon appears only outside collect mode, for items whose collect flag is 1, and
     * only while the user is logged in.
     */
    public boolean isShowCollectStateIcon(ChannelDetailBean channelDetailBean) {
        return !isCollect && channelDetailBean.getIsCollect() == 1 && CommonSpUtil.isLogin();
    }
}
