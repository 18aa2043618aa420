/*
 * Backs a list of one channel's programs in a full-screen play menu. Each row shows a start time,
 * a name, a state and a label for subscribe or replay, plus a looping animation on the program
 * that is playing now, found by matching against LiveDataInstance's switch detail bean. A
 * throttled click, or gaining focus in touch mode off TV, goes to chooseProgramOperate. That
 * method posts a FullOperateParam to the activity-scoped FullPlayViewModel, or posts a hide-list
 * event on EventBus when the chosen program is already playing. selectIndex follows the focused
 * row, and executeChooseProgramTime blocks focus-driven switches that come too soon after the last
 * choice.
 */
package com.dalsaria.standard.live.adapter.live;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.FullPlayViewModel;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.LottieHelper;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.view.GonLottieAnimationView;
import com.dalsaria.standard.live.view.XTextView;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ChannelThirdListAdapter extends CommonSeizeAdapter<CommonChannelProgramBean> {
    private static final String TAG = ChannelThirdListAdapter.class.getSimpleName();

    /**
     * The context passed to the constructor must be an RxAppCompatActivity, or the cast throws;
     * its lifecycle ends each row's click stream.
     */
    private final RxAppCompatActivity activity;
    /**
     * Scoped to the activity by ViewModelProviders.of(activity), so this adapter shares one
     * FullPlayViewModel instance with anything else that asks that activity for it.
     */
    private final FullPlayViewModel playViewModel;

    /**
     * Holds -1 while no row is focused; focus sets it to the row's position in this adapter's
     * list, and notifyDataSetChanged puts it back to -1.
     */
    private int selectIndex = -1;
    /**
     * Set at the end of every chooseProgramOperate call; the focus listener compares the current
     * time against it to require more than 500 ms between choices.
     */
    private long executeChooseProgramTime;
    /**
     * Set from outside through setTouchBehavior and cleared as soon as a focus-driven switch is
     * scheduled, so each true value triggers at most one switch.
     */
    private boolean isTouchBehavior;

    public ChannelThirdListAdapter(Context context) {
        activity = (RxAppCompatActivity) context;
        playViewModel = ViewModelProviders.of(activity).get(FullPlayViewModel.class);
    }

    @Override
    public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
        return new ProgramViewHolder(parent);
    }

    class ProgramViewHolder extends BaseViewHolder {
        private final XTextView tvProgramTime;
        private final XTextView tvProgramName;
        private final GonTextView tvProgramState;
        private final GonTextView tvProgramLable;
        private final GonLottieAnimationView ivPlayingState;
        private Disposable clickDisposable;

        public ProgramViewHolder(ViewGroup parent) {
            // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_third_menu_item_db_layout, parent, false));
            tvProgramTime = itemView.findViewById(R.id.tv_program_time);
            tvProgramName = itemView.findViewById(R.id.tv_program_name);
            tvProgramState = itemView.findViewById(R.id.tv_program_state);
            tvProgramLable = itemView.findViewById(R.id.tv_program_lable);
            ivPlayingState = itemView.findViewById(R.id.iv_playing_state);

            ivPlayingState.setImageAssetsFolder(LottieHelper.getLottieImageFolder());
            ivPlayingState.setAnimation(LottieHelper.loadLottieFile("playing.json"));
            // Setting the repeat count to Integer.MAX_VALUE makes the animation loop;
            // onBindViewHolder only plays, pauses and hides it.
            ivPlayingState.setRepeatCount(Integer.MAX_VALUE);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, SeizePosition position) {
            // This index is relative to this adapter's own list, so it is used for getItem and
            // stored as selectIndex on focus.
            final int subSourcePosition = position.getSubSourcePosition();
            final CommonChannelProgramBean programBean = getItem(subSourcePosition);

            tvProgramTime.setNumRegular();
            // When the name is empty, the view's text is cleared.
            if (!TextUtils.isEmpty(programBean.getName())) {
                tvProgramName.setText(Html.fromHtml(programBean.getName()));
            } else {
                tvProgramName.setText("");
            }
            tvProgramTime.setText(CalendarUtil.getHourMinute(programBean.getStartTimeStamp()));
            final int statue = programBean.getStatus();
            // The selected channel, the replay flag and the playing bean are read once per bind
            // and captured by the click and focus lambdas, so later changes take effect only after
            // a rebind.
            final ChannelDetailBean selectDetailBean = playViewModel.getChannelSecondSelect().getValue();
            final boolean isReplay = getIsReplay(programBean, selectDetailBean);

            // Stays false for every row except a not-started, subscribed one, so only that row
            // gets the subscribe background.
            boolean isSubscrible = false;
            if (statue == 0) {
                tvProgramState.setText(R.string.live_channel_no_start);
                isSubscrible = programBean.getIsSub() == 1;
                tvProgramLable.setText(isSubscrible ? R.string.live_channel_subscribed : R.string.live_order_program);
                tvProgramLable.setVisibility(View.VISIBLE);
                ivPlayingState.setVisibility(View.INVISIBLE);
            } else if (statue == 1) {
                tvProgramState.setText(R.string.live_channel_starting);
                tvProgramLable.setVisibility(View.GONE);
                ivPlayingState.setVisibility(View.VISIBLE);
            } else {
                // The label is first made visible and then shown or hidden by isReplay, so an
                // ended program shows its replay label only when replay is allowed.
                tvProgramLable.setVisibility(View.VISIBLE);
                tvProgramState.setText(R.string.live_channel_end);
                tvProgramLable.setText(R.string.live_channel_willvisit);
                tvProgramLable.setVisibility(isReplay ? View.VISIBLE : View.GONE);
                ivPlayingState.setVisibility(View.INVISIBLE);
            }
            tvProgramLable.setBackgroundResource(isSubscrible ? R.drawable.selector_channel_third_subscribe_bg_shape : R.drawable.selector_shape_alpha_white_50_30_radius_20);

            final ChannelDetailBean currentPlayDetailBean = LiveDataInstance.getInstance().getSwitchDetailBean();

            // When nothing is playing, the visibility set by the status branch above stands.
            if (currentPlayDetailBean != null) {
                if (currentPlayDetailBean.getCurrentEpg() != null) {
                    // With a current EPG, the row is marked playing when its non-empty epg id
                    // equals that EPG's id; without one, the row must be live and on the playing
                    // channel.
                    if (!TextUtils.isEmpty(programBean.getEpgId()) && programBean.getEpgId().equals(currentPlayDetailBean.getCurrentEpg().getEpgId())) {
                        ivPlayingState.playAnimation();
                        ivPlayingState.setVisibility(View.VISIBLE);
                    } else {
                        ivPlayingState.pauseAnimation();
                        ivPlayingState.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (statue == 1 && programBean.getChannelId().equals(currentPlayDetailBean.getChannelId())) {
                        ivPlayingState.playAnimation();
                        ivPlayingState.setVisibility(View.VISIBLE);
                    } else {
                        ivPlayingState.pauseAnimation();
                        ivPlayingState.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Disposing the old stream is needed because a recycled holder would otherwise keep an
            // earlier subscription that still holds the previous program's captured values.
            if (clickDisposable != null) {
                clickDisposable.dispose();
            }
            Observable.<View>create(emitter -> itemView.setOnClickListener(emitter::onNext))
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .compose(activity.bindToLifecycle())
                    .doOnSubscribe(d -> clickDisposable = d)
                    .subscribe(new HttpOnResultObserver<View>() {
                        @Override
                        protected void onError(RxCompatException rxCompatException) {

                        }

                        @Override
                        protected void onResult(View view) {
                            // Uses the values captured at bind time, not values re-read when the
                            // click happens.
                            chooseProgramOperate(programBean, statue, selectDetailBean, isReplay, currentPlayDetailBean);
                        }
                    });


            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    selectIndex = subSourcePosition;
                    tvProgramName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    //触屏模式下获焦即切换节目
                    long execInterval = TimeUtil.getCurrentTimeMill() - executeChooseProgramTime;
                    XLog.i(TAG, "isTouchBehavior" + isTouchBehavior + "  execTimeInterval" + execInterval);
                    // The switch happens only off TV, in touch mode, and more than 500 ms after
                    // the last choice: with the last choice at 10,000 ms, focus at 10,300 does
                    // nothing and focus at 10,600 switches.
                    if (!ResUtil.isTv(itemView.getContext()) && isTouchBehavior && execInterval > 500) {
                        XLog.i(TAG, "is touch mode switch channel");

                        // Runs the choice on the view's handler 100 ms later, not inside the focus
                        // callback.
                        itemView.postDelayed(() -> chooseProgramOperate(programBean, statue, selectDetailBean, isReplay, currentPlayDetailBean), 100);
                        isTouchBehavior = false;
                    }
                } else {
                    // Focus gets a marquee so long names scroll; losing focus goes back to a
                    // trailing ellipsis.
                    tvProgramName.setEllipsize(TextUtils.TruncateAt.END);
                }
                tvProgramName.setMarQueenByFocus(hasFocus);
                tvProgramTime.setNumTypefaceByFocus(hasFocus);
            });
        }
    }

    /**
     * Not-started programs become a subscribe request. Otherwise, if replay is allowed, a live
     * program asks for channel detail and an ended one asks for a protocol command. If replay is
     * not allowed, a live program asks for channel detail and an ended one only shows a toast. In
     * each case, picking the program that is already playing hides the list instead.
     */
    private void chooseProgramOperate(CommonChannelProgramBean programBean, int statue, ChannelDetailBean selectDetailBean, boolean isReplay, ChannelDetailBean currentPlayDetailBean) {

        if (statue == 0) {
            if (selectDetailBean != null) {
                SubscribeChannelRequest subscribeChannelRequest = new SubscribeChannelRequest();
                subscribeChannelRequest.setChannelName(selectDetailBean.getName());
                subscribeChannelRequest.setCateId(selectDetailBean.getCategoryId());
                subscribeChannelRequest.setChannelId(selectDetailBean.getChannelId());
                // The program's isSub value goes in unchanged, so a subscribed program (1) sends a
                // cancel and an unsubscribed one sends a subscribe.
                subscribeChannelRequest.setCancel(programBean.getIsSub());
                if (programBean != null) {
                    subscribeChannelRequest.setEpgId(programBean.getEpgId());
                    subscribeChannelRequest.setEpgName(programBean.getName());
                    subscribeChannelRequest.setStartTime(programBean.getStartTimeStamp());
                }
                playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.PROGRAM_SUBSCRIBE_EVENT, true, subscribeChannelRequest));
            }
        } else {
            if (isReplay) {
                if (selectDetailBean != null) {
                    // Unlike currentPlayDetailBean, which was captured at bind time, this reads
                    // the playing bean fresh at the moment of the choice.
                    ChannelDetailBean switchDetailBean = LiveDataInstance.getInstance().getSwitchDetailBean();
                    if (switchDetailBean != null && switchDetailBean.getCurrentEpg() != null) {
                        // Switches only when playback is stopped, the current epg id is empty, or
                        // a different program is playing. Choosing the program already playing
                        // posts HIDE_CHANNEL_LIST_EVENT on the EventBus instead.
                        if (!playViewModel.isPlaying() || TextUtils.isEmpty(switchDetailBean.getCurrentEpg().getEpgId())
                                || !switchDetailBean.getCurrentEpg().getEpgId().equals(programBean.getEpgId())) {
                            if (programBean.getStatus() == 1) {
                                playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_CHANNEL_DETAIL, selectDetailBean));
                            } else {
                                playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_PROTOCOL_COMMAND, programBean, selectDetailBean));
                            }
                        } else {
                            EventBus.getDefault().post(new FullOperateParam(FullOperateParam.HIDE_CHANNEL_LIST_EVENT));
                        }
                    } else {
                        // With no current EPG, programs can't be matched by epg id, so a live
                        // program counts as playing when its channel id matches the playing
                        // channel's.
                        if (programBean.getStatus() == 1) {
                            if (!playViewModel.isPlaying() || currentPlayDetailBean == null || !currentPlayDetailBean.getChannelId().equals(programBean.getChannelId())) {
                                playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_CHANNEL_DETAIL, selectDetailBean));
                            } else {
                                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.HIDE_CHANNEL_LIST_EVENT));
                            }
                        } else {
                            playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_PROTOCOL_COMMAND, programBean, selectDetailBean));
                        }
                    }
                }
            } else {
                if (programBean.getStatus() == 1) {
                    if (!playViewModel.isPlaying() || currentPlayDetailBean == null || !currentPlayDetailBean.getChannelId().equals(programBean.getChannelId())) {
                        playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_CHANNEL_DETAIL, selectDetailBean));
                    } else {
                        EventBus.getDefault().post(new FullOperateParam(FullOperateParam.HIDE_CHANNEL_LIST_EVENT));
                    }
                } else {
                    // Not-started programs never reach this branch, so the toast is shown only for
                    // ended programs without replay.
                    ToastUtils.show(R.string.this_program_is_replay_limit);
                }
            }
        }
        // Recorded on every path, including when selectDetailBean is null and nothing was sent, so
        // any choice restarts the 500 ms window.
        executeChooseProgramTime = TimeUtil.getCurrentTimeMill();
    }

    //通过接口获取节目信息时以频道的回看标识为准
    private boolean getIsReplay(CommonChannelProgramBean programBean, ChannelDetailBean selectDetailBean) {
        // Any value other than "0", including null, counts as replayable.
        boolean isReplay = !"0".equals(programBean.getIsreplay());
        // The && binds before ?:, so the channel's flag wins only when the API flag is on and a
        // channel is selected: program "1" with channel false gives false.
        return LiveDataInstance.getInstance().isPassApiGetEpgInfo() && selectDetailBean != null ? selectDetailBean.getIsReplay() : isReplay;
    }

    //获取当前播放节目在集合中的索引，未找到返回-1
    public int getPlayIndexByCurrentEpgId() {
        // Stays -1 when there is no playing bean, no current EPG, an empty list, or no row with a
        // matching non-empty epg id; the first match wins.
        int startTimeEpgIndex = -1;
        ChannelDetailBean switchDetailBean = LiveDataInstance.getInstance().getSwitchDetailBean();
        if (switchDetailBean != null && switchDetailBean.getCurrentEpg() != null && !CollectionUtil.isEmpty(getList())) {

            for (int i = 0; i < getList().size(); i++) {
                CommonChannelProgramBean programBean = getList().get(i);
                if (!TextUtils.isEmpty(programBean.getEpgId())
                        && programBean.getEpgId().equals(switchDetailBean.getCurrentEpg().getEpgId())) {
                    startTimeEpgIndex = i;
                    break;
                }
            }
        }
        return startTimeEpgIndex;
    }

    //未匹配到当前播放节目时，取集合中正在直播的节目索引
    public int getPlayIndex() {
        int startTimeEpgIndex = getPlayIndexByCurrentEpgId();
        // Falls back to the first row whose status is 1, so the result is -1 only when neither
        // lookup finds a row.
        if (startTimeEpgIndex == -1 && !CollectionUtil.isEmpty(getList())) {
            for (int i = 0; i < getList().size(); i++) {
                CommonChannelProgramBean programBean = getList().get(i);
                if (programBean.getStatus() == 1) {
                    startTimeEpgIndex = i;
                    break;
                }
            }
        }
        return startTimeEpgIndex;
    }

    public int getSelectIndex() {
        // Returns -1 after any data refresh until some row gains focus again.
        return selectIndex;
    }

    public void setTouchBehavior(boolean touchBehavior) {
        // Setting this to true lets the next qualifying focus gain on a row switch programs.
        isTouchBehavior = touchBehavior;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting after super clears the old position, which may no longer point at the same
        // program once the list has changed.
        selectIndex = -1;
    }
}
