/*
 * Builds a settings panel that slides up from the bottom and lists option groups: recommended
 * actions, optional definition choices, picture size, decoder and feedback. refreshData assembles
 * the groups from stored preferences and config, hands them to a nested adapter that gives every
 * row the shared settingLiveData, and parks the list one window height down. showSettingView(true)
 * slides the list in and then places the underline view on the first row; showSettingView(false),
 * or ten seconds with no key event, slides it out, rebuilds the data and sets the view GONE.
 * dispatchKeyEvent drops DPAD up/down presses while a row switch animates and drops every key
 * while the panel slides in.
 */
package com.dalsaria.standard.live.view.channel;

import android.animation.ValueAnimator;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.layout.GonConstraintLayout;
import com.dalsaria.gonzalez.view.GonRecyclerView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.animation.LiveAnimationListener;
import com.dalsaria.standard.live.base.adapter.CommonSeizeAdapter;
import com.dalsaria.standard.live.bean.ChannelSettingSortBean;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.xlog.XLog;
import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;
import com.wangjie.seizerecyclerview.BaseViewHolder;
import com.wangjie.seizerecyclerview.SeizePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Only the two-argument constructor inflates the layout and looks up the child views, and every
 * other method here relies on those fields.
 */
public class ChannelSettingView extends GonConstraintLayout {

    private static final String TAG = ChannelSettingView.class.getSimpleName();

    /**
     * 10s不操作菜单就消失
     */
    private static final int NO_OPERATE_HIDE_MENU_TIME = 10 * 1000;

    /**
     * Passed to every row through setSettingData and exposed by getSettingLiveData; nothing in
     * this class posts to it, so values come from the rows.
     */
    private final MutableLiveData<ChannelSettingEnum> settingLiveData = new MutableLiveData<>();

    /**
     * Replaced on every refreshData call; setFavoriteText and showSettingView always use the
     * current one.
     */
    private ChannelSettingListAdapter settingListAdapter;

    private GonView viewShadow;
    /**
     * Underline placed beside the focused row; its position is set through its layout params,
     * which are cast to RelativeLayout.LayoutParams.
     */
    private GonView viewLine;
    private GonRecyclerView rvSetting;
    /**
     * Holds the latest underline slide so onDetachedFromWindow can cancel it.
     */
    private ValueAnimator lineMoveAnimator;

    /**
     * One row per option group; the row handlers assume a group's list position equals its child
     * index in rvSetting when they call getChildAt.
     */
    class ChannelSettingListAdapter extends CommonSeizeAdapter<ChannelSettingSortBean> {

        @Override
        public BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType) {
            // The parent is used only for its context.
            return new ChannelSettingListViewHolder(parent);
        }

        class ChannelSettingListViewHolder extends BaseViewHolder {

            public ChannelSettingListViewHolder(View itemView) {
                // Each holder gets a fresh ChannelLineItemView, which is why onBindViewHolder can
                // cast itemView to that type.
                super(new ChannelLineItemView(itemView.getContext()));
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, SeizePosition seizePosition) {
                // The group's index within this adapter's list; the handlers compare it with the
                // list size and with child indexes.
                final int position = seizePosition.getSubSourcePosition();
                ChannelSettingSortBean item = getItem(position);
                ChannelLineItemView settingView = (ChannelLineItemView) itemView;
                settingView.setSettingData(item, position, settingLiveData);
                // The listener captures this bind's position and row view, so every key handled by
                // the row works from that row's index.
                settingView.setNextSettingListener(new ChannelLineItemView.OnNextSettingListener() {
                    @Override
                    public void onDownSetting() {
                        // Ignored while a switch is still animating or on the last group; for
                        // example, with five groups a press at position 4 returns at once.
                        if (isExecUpDownAnimation || position >= getList().size() - 1) {
                            return;
                        }

                        // The underline slides 70 scaled units up from this row's current window
                        // position, in step with the rows.
                        translateLineAlignFirstSetting(settingView, -ResUtil.px2GonY(70));

                        // Set before the animations start so dispatchKeyEvent drops further DPAD
                        // up/down presses; only the current row's animation end clears it.
                        isExecUpDownAnimation = true;
                        // Walks the rows that are laid out, treating child i as group i.
                        for (int i = 0; i < rvSetting.getChildCount(); i++) {
                            ChannelLineItemView childAt = (ChannelLineItemView) rvSetting.getChildAt(i);
                            // The current row rises 70 units from its present offset and stays
                            // opaque, while its buttons fade out because focus leaves it.
                            if (position == i) {
                                childAt.animate()
                                        .alpha(1)
                                        .translationY(-ResUtil.px2GonY(70) + settingView.getTranslationY())
                                        .setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME)
                                        .setListener(new LiveAnimationListener() {
                                            @Override
                                            protected void animationEnd() {
                                                isExecUpDownAnimation = false;
                                            }

                                            @Override
                                            protected void animationStart() {

                                            }
                                        })
                                        .start();

                                childAt.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();


                            } else if (i < position) {
                                // Rows above fade out while moving by the same amount as the
                                // current row.
                                childAt.animate()
                                        .alpha(0f)
                                        .translationY(-ResUtil.px2GonY(70) + settingView.getTranslationY())
                                        .setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME)
                                        .start();

                                childAt.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                            } else if (i > position) {
                                // Rows below move to a fixed offset of 190 units for each step
                                // from the top, whatever their present offset; from position 1
                                // they land at minus 380.
                                childAt.animate()
                                        .alpha(1)
                                        .translationY(-ResUtil.px2GonY(190) * (position + 1))
                                        .setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME)
                                        .start();

                                // Only the next row, which becomes the focused one, shows its
                                // buttons.
                                if (i == position + 1) {
                                    childAt.getRvSettingButton().animate().alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                                } else {
                                    childAt.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onUpSetting() {
                        // The first group has no group above it, so the press is dropped.
                        if (isExecUpDownAnimation || position <= 0) {
                            return;
                        }

                        // Going from group 1 back to group 0 leaves the underline offset at 0;
                        // from deeper groups it shifts up 70 units from this row's window
                        // position.
                        translateLineAlignFirstSetting(settingView, position > 1 ? -ResUtil.px2GonY(70) : 0);

                        // Blocks further switches until this row's animation ends.
                        isExecUpDownAnimation = true;

                        // 当前位置的item下移
                        settingView.animate()
                                .translationY((int) (ResUtil.px2GonY(190) + settingView.getTranslationY()))
                                .alpha(1)
                                .setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME)
                                .setListener(new LiveAnimationListener() {
                                    @Override
                                    protected void animationEnd() {
                                        isExecUpDownAnimation = false;
                                    }

                                    @Override
                                    protected void animationStart() {

                                    }
                                })
                                .start();

                        // The buttons of the row being left fade out.
                        settingView.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();

                        if (position - 1 >= 0) {
                            // 当前位置-1的item下移
                            ChannelLineItemView upIfSettingView = (ChannelLineItemView) rvSetting.getChildAt(position - 1);
                            // Targets are relative to the current row; after one step down from
                            // group 0 that row sits at minus 190, so 190 plus minus 190 sends the
                            // row above back to 0.
                            upIfSettingView.animate().alpha(1).translationY((int) (ResUtil.px2GonY(190) + settingView.getTranslationY())).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();

                            upIfSettingView.getRvSettingButton().animate().alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                        }
                        // The row two above settles 120 units below the row directly above and
                        // keeps its buttons hidden.
                        if (position - 2 >= 0) {
                            // 当前位置-2的item下移
                            ChannelLineItemView up2IfSettingView = (ChannelLineItemView) rvSetting.getChildAt(position - 2);
                            up2IfSettingView.animate().alpha(1).translationY(ResUtil.px2GonY(120) + (int) (ResUtil.px2GonY(190) + settingView.getTranslationY())).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();

                            up2IfSettingView.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                        }
                        // The row below follows the current row by the same amount.
                        if (position + 1 <= rvSetting.getChildCount() - 1) {
                            // 当前位置+1的item下移
                            ChannelLineItemView downIfSettingView = (ChannelLineItemView) rvSetting.getChildAt(position + 1);
                            downIfSettingView.animate().translationY(ResUtil.px2GonY(190) + settingView.getTranslationY()).alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();

                            downIfSettingView.getRvSettingButton().animate().alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                        }
                        // The row two below follows as well, with its buttons hidden.
                        if (position + 2 <= rvSetting.getChildCount() - 1) {
                            // 当前位置+2的item下移
                            ChannelLineItemView down2IfSettingView = (ChannelLineItemView) rvSetting.getChildAt(position + 2);
                            down2IfSettingView.animate().translationY(ResUtil.px2GonY(190) + settingView.getTranslationY()).alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                            down2IfSettingView.getRvSettingButton().animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
                        }

                    }
                });

            }
        }
    }

    /**
     * Inflates nothing and leaves the child view fields null; refreshData and showSettingView need
     * the two-argument constructor's setup.
     */
    public ChannelSettingView(Context context) {
        super(context);
    }

    public ChannelSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attached straight to this view, and this must happen before the findViewById calls.
        LayoutInflater.from(context).inflate(R.layout.channel_setting_view_db_layout, this, true);

        viewShadow = findViewById(R.id.view_setting_shadow);
        rvSetting = findViewById(R.id.rv_setting);
        viewLine = findViewById(R.id.channel_view_setting_line);

        // Builds the list and parks it off screen before the first show.
        refreshData();
    }

    /**
     * Rebuilds the layout manager, the adapter pair and every group from the current stored
     * settings, so the marked choices match preferences at call time; hideAnimation calls it after
     * each slide-out.
     */
    public void refreshData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSetting.setLayoutManager(layoutManager);
        settingListAdapter = new ChannelSettingListAdapter();
        // The outer recycler adapter wraps the seize adapter that holds the groups.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        adapter.setSeizeAdapters(settingListAdapter);
        rvSetting.setAdapter(adapter);

        // With no stored size, sixteen-to-nine is used, so that option is marked.
        int currentScreenType = CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.SIXTEEN_TO_NINE.getType());
        // Compared with each decoder option's type to decide which one is marked.
        int currentDecodeType = ConfigUtil.getPlayerEncodeType();

        List<ChannelSettingSortBean> list = new ArrayList<>();
        {
            // Kept in a field so setFavoriteText can retitle its first entry, which must stay the
            // add-favorite one.
            sortRecommendBean = new ChannelSettingSortBean();
            sortRecommendBean.setTitle(getContext().getString(R.string.setting_recommend_function));

            sortRecommendBean.getSettingBeans().add(sortRecommendBean.new ChannelSettingBean(ChannelSettingEnum.ADD_FAVORITE, getContext().getString(R.string.setting_add_favorite)));
            sortRecommendBean.getSettingBeans().add(sortRecommendBean.new ChannelSettingBean(ChannelSettingEnum.PROGRAM_LIST, getContext().getString(R.string.setting_program_list)));
        }

        ChannelSettingSortBean movieSizeBean = new ChannelSettingSortBean();
        {
            movieSizeBean.setHaveChooseView(true);
            movieSizeBean.setTitle(getContext().getString(R.string.setting_movie_size));

            // An entry is marked when its enum type equals the stored type; a stored value
            // matching none leaves the whole group unmarked.
            movieSizeBean.getSettingBeans().add(movieSizeBean.new ChannelSettingBean(ChannelSettingEnum.FIT_SCREEN, getContext().getString(R.string.setting_fit_screen), ChannelSettingEnum.FIT_SCREEN.getType() == currentScreenType));
            movieSizeBean.getSettingBeans().add(movieSizeBean.new ChannelSettingBean(ChannelSettingEnum.FULL_SCREEN, getContext().getString(R.string.setting_full_screen), ChannelSettingEnum.FULL_SCREEN.getType() == currentScreenType));
            movieSizeBean.getSettingBeans().add(movieSizeBean.new ChannelSettingBean(ChannelSettingEnum.SIXTEEN_TO_NINE, getContext().getString(R.string.setting_movie_first_type), ChannelSettingEnum.SIXTEEN_TO_NINE.getType() == currentScreenType));
            movieSizeBean.getSettingBeans().add(movieSizeBean.new ChannelSettingBean(ChannelSettingEnum.FOUR_TO_THREE, getContext().getString(R.string.setting_movie_second_type), ChannelSettingEnum.FOUR_TO_THREE.getType() == currentScreenType));
        }

        ChannelSettingSortBean decodeBean = new ChannelSettingSortBean();
        {
            decodeBean.setTitle(getContext().getString(R.string.setting_player_decode_title));
            decodeBean.setHaveChooseView(true);

            decodeBean.getSettingBeans().add(decodeBean.new ChannelSettingBean(ChannelSettingEnum.PLAYER_HARD_DECODE, getContext().getString(R.string.setting_player_hard), ChannelSettingEnum.PLAYER_HARD_DECODE.getType() == currentDecodeType));
            decodeBean.getSettingBeans().add(decodeBean.new ChannelSettingBean(ChannelSettingEnum.PLAYER_SOFT_DECODE, getContext().getString(R.string.setting_player_soft), ChannelSettingEnum.PLAYER_SOFT_DECODE.getType() == currentDecodeType));
            decodeBean.getSettingBeans().add(decodeBean.new ChannelSettingBean(ChannelSettingEnum.PLAYER_SYSTEM_DECODE, getContext().getString(R.string.setting_player_system), ChannelSettingEnum.PLAYER_SYSTEM_DECODE.getType() == currentDecodeType));
        }

        // Refills the reused feedback group before it is appended last.
        fillFeedBack();

        // Group order is recommended, definition if present, size, decoder unless excluded, then
        // feedback, and each group's index becomes its row position.
        list.add(sortRecommendBean);

        // A definition group appears only when config reports more definitions and a stored config
        // with a clarity list exists.
        if (ConfigUtil.isMoreDefinition()) {
            // Has equals called on it for each clarity entry, so it must be non-null here.
            String videoDefinitionType = ConfigUtil.getVideoDefinitionType();
            if (CommonSpUtil.getConfigBean() != null) {
                CommonConfigBean commonConfigBean = CommonSpUtil.getConfigBean();
                if (commonConfigBean.getClarity() != null) {
                    ChannelSettingSortBean definitionSortBean = new ChannelSettingSortBean();
                    definitionSortBean.setHaveChooseView(true);
                    definitionSortBean.setTitle(getContext().getString(R.string.video_definition));

                    // Each clarity entry becomes one option carrying its id; it is marked when
                    // that id equals the stored definition type.
                    for (int j = 0; j < commonConfigBean.getClarity().size(); j++) {
                        CommonConfigBean.DefinitionBean definitionBean = commonConfigBean.getClarity().get(j);
                        definitionSortBean.getSettingBeans().add(Objects.requireNonNull(definitionSortBean).new ChannelSettingBean(ChannelSettingEnum.SETTING_DEFINITION, definitionBean.getName(), videoDefinitionType.equals(definitionBean.getId()), definitionBean.getId()));
                    }
                    list.add(definitionSortBean);
                }
            }
        }

        list.add(movieSizeBean);
        // The decoder group is left out when LiveCpUtil.isWaSu() returns true.
        if (!LiveCpUtil.isWaSu()) {
            list.add(decodeBean);
        }
        list.add(sortBeanFeedBack);

        settingListAdapter.setList(list);
        settingListAdapter.notifyDataSetChanged();

        // 面板移出屏幕，隐藏阴影和底部划线
        rvSetting.setTranslationY(ResUtil.getWindowHeight());
        // A transparent start lets showTranslate fade the shadow in while the list slides up.
        viewShadow.setAlpha(0);
        viewLine.setVisibility(INVISIBLE);
    }

    private ChannelSettingSortBean sortRecommendBean;
    /**
     * Created once and refilled in place by fillFeedBack, so refreshData keeps the same object.
     */
    private ChannelSettingSortBean sortBeanFeedBack;
    private boolean isInitFeedBack; // 是否已经初始化过反馈问题，如果初始化过，则不需要重新刷新了

    /**
     * Config feedback entries, when there are any, set isInitFeedBack so showSettingView stops
     * refilling; otherwise four built-in strings are used and the flag stays false, so the next
     * show tries the config again.
     */
    private void fillFeedBack() {
        if (sortBeanFeedBack == null) {
            sortBeanFeedBack = new ChannelSettingSortBean();
        }
        sortBeanFeedBack.setTitle(getContext().getString(R.string.setting_feedback));

        CommonConfigBean commonConfigBean = CommonSpUtil.getConfigBean();
        // Cleared first so repeated calls never duplicate entries.
        sortBeanFeedBack.getSettingBeans().clear();

        if (commonConfigBean == null || CollectionUtil.isEmpty(commonConfigBean.getFeedback())) {
            sortBeanFeedBack.getSettingBeans().add(sortBeanFeedBack.new ChannelSettingBean(ChannelSettingEnum.QUESTION_FEED, getContext().getString(R.string.setting_feedback_question2)));
            sortBeanFeedBack.getSettingBeans().add(sortBeanFeedBack.new ChannelSettingBean(ChannelSettingEnum.QUESTION_FEED, getContext().getString(R.string.setting_feedback_question3)));
            sortBeanFeedBack.getSettingBeans().add(sortBeanFeedBack.new ChannelSettingBean(ChannelSettingEnum.QUESTION_FEED, getContext().getString(R.string.setting_feedback_question4)));
            sortBeanFeedBack.getSettingBeans().add(sortBeanFeedBack.new ChannelSettingBean(ChannelSettingEnum.QUESTION_FEED, getContext().getString(R.string.setting_feedback_question5)));
        } else {
            isInitFeedBack = true;
            for (CommonConfigBean.FeedbackBean feedbackBean : commonConfigBean.getFeedback()) {
                // All feedback options share the QUESTION_FEED type and differ only in their text.
                sortBeanFeedBack.getSettingBeans().add(sortBeanFeedBack.new ChannelSettingBean(ChannelSettingEnum.QUESTION_FEED, feedbackBean.getContent()));
            }

        }


    }

    /**
     * 设置收藏对应的文案
     **/
    public void setFavoriteText(boolean isCancel) {
        // Entry 0 is the add-favorite option built in refreshData, and refreshData adds it again
        // with the add text, so the cancel text is lost after a slide-out unless set again.
        if (sortRecommendBean != null && sortRecommendBean.getSettingBeans() != null) {
            String addFavorTxt = isCancel ? getContext().getString(R.string.setting_cancel_favorite) : getContext().getString(R.string.setting_add_favorite);
            sortRecommendBean.getSettingBeans().get(0).setTitle(addFavorTxt);
        }
        // Rebinds every row, not only the changed one.
        settingListAdapter.notifyDataSetChanged();
    }

    /**
     * Height of the list measured on the first show and 0 before it; once cached, later shows skip
     * the posted measurement.
     */
    private int settingHeight;

    public void showSettingView(boolean show) {
        if (show) {
            // Keeps retrying the config feedback until one call has filled it from config.
            if (!isInitFeedBack) {
                fillFeedBack();
                settingListAdapter.notifyDataSetChanged();
                XLog.i(TAG, "showSettingView: 重新刷新");
            }
            showAnimation();
        } else if (getVisibility() != GONE) {
            // A panel already gone is left alone: a slide-out started on it would end (refreshData,
            // GONE) in the middle of the next slide-in, cancelled by it, and the panel would not open.
            hideAnimation();
        }
    }

    private void showAnimation() {
        // Cleared only in initFirstSettingLine at the end of the slide-in, so every key is dropped
        // until then.
        isExecShowAnimation = true;
        if (settingHeight == 0) {
            // INVISIBLE still takes part in layout, so the posted task can read a real list height
            // without the panel being drawn first.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }

        if (settingHeight == 0) {
            // Runs after the pending layout pass, when rvSetting.getHeight() is no longer 0.
            post(() -> {
                setVisibility(VISIBLE);
                settingHeight = rvSetting.getHeight();
                showTranslate();
            });
        } else {
            showTranslate();
        }
    }

    private void showTranslate() {
        // Rests the list at its measured height minus 320 scaled units; a height of 900 gives 900
        // minus the scaled 320.
        rvSetting.animate().translationY(settingHeight - ResUtil.px2GonY(320)).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).setListener(new LiveAnimationListener() {
            @Override
            protected void animationEnd() {
                // 移动到位后，划线也得移动到第一个设置数据位置
                initFirstSettingLine((ChannelLineItemView) rvSetting.getChildAt(0));
                // If the view stopped being VISIBLE during the slide-in, it is set GONE and the
                // timer is dropped instead of started.
                if (!isShowing()) {
                    setVisibility(GONE);
                    removeDelayHideSettingRunnable();
                } else {
                    // The idle timer starts only once the panel is fully in.
                    startSettingTimer();
                }
            }

            @Override
            protected void animationStart() {

            }
        }).start();

        viewShadow.animate().alpha(1).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
        // Returns the underline to 0, undoing the raw 320 shift that hideAnimation applies.
        viewLine.animate().translationY(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
    }

    private void hideAnimation() {
        // Slides down by exactly the measured height.
        rvSetting.animate().translationY(settingHeight).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).setListener(new LiveAnimationListener() {
            @Override
            protected void animationEnd() {
                // The rebuild also parks the list one window height down and resets the shadow and
                // underline, so the next show starts from scratch; settingHeight is kept.
                refreshData();
                setVisibility(GONE);
            }

            @Override
            protected void animationStart() {

            }
        }).start();

        viewShadow.animate().alpha(0).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
        // Shifts by 320 raw pixels, not scaled units; showTranslate sets it back to 0.
        viewLine.animate().translationYBy(320).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME).start();
    }

    /**
     * Centers the underline on the first row's unselected marker: left 100, marker width 200 and
     * line width 40 give a margin of 180; the top comes from the chosen view's screen y. With no
     * row it only shows the line and lifts the key block.
     */
    private void initFirstSettingLine(ChannelLineItemView childAt) {
        if (childAt != null) {
            GonView normalView = childAt.getViewNoChoose();

            View selectView = childAt.getViewChosen();
            int[] lineViewLocation = new int[2];
            selectView.getLocationOnScreen(lineViewLocation);

            int[] temp = new int[2];
            viewLine.getLocationOnScreen(temp);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
            layoutParams.leftMargin = normalView.getLeft() + normalView.getGonWidth() / 2 - viewLine.getGonWidth() / 2;
            layoutParams.topMargin = lineViewLocation[1];
            viewLine.setLayoutParams(layoutParams);
        }
        viewLine.setVisibility(VISIBLE);
        isExecShowAnimation = false;
    }

    /**
     * rowLocation is read once, so the row's own motion does not feed in; taking the scaled 16 as
     * 16, a row at y 400 with translateY minus 70 runs the top margin from 416 to 346.
     */
    private void translateLineAlignFirstSetting(ChannelLineItemView currentSetting, int translateY) {
        if (currentSetting != null) {
            int[] rowLocation = new int[2];
            currentSetting.getLocationInWindow(rowLocation);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();

            lineMoveAnimator = ValueAnimator.ofFloat(0, translateY).setDuration(CommonConstant.AnimationTime.SETTING_MENU_TIME);
            // Each frame edits the same params object and sets it again so a layout pass is
            // requested.
            lineMoveAnimator.addUpdateListener(animation -> {
                layoutParams.topMargin = (int) (rowLocation[1] + (float) animation.getAnimatedValue() + GonScreenAdapter.getInstance().scaleY(16));
                viewLine.setLayoutParams(layoutParams);
            });
            lineMoveAnimator.start();
        }
    }

    public MutableLiveData<ChannelSettingEnum> getSettingLiveData() {
        return settingLiveData;
    }

    private boolean isExecUpDownAnimation; // 表示是否正在执行上下快速切换的动画，一旦执行动画了，那么快速切换事件只能消耗掉

    private boolean isExecShowAnimation; // 是否正在执行弹出动画，一旦正在执行，按键都被拦截

    /**
     * Any key event while VISIBLE restarts the hide timer, even one that is dropped below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isShowing()) {
            startSettingTimer();
        }
        // Only down events are dropped, so their matching up events still pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && isExecUpDownAnimation && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
            XLog.i(TAG, "dispatchKeyEvent: 拦截快速切换");
            return true;
        }

        if (isExecShowAnimation) {
            XLog.i(TAG, "interceptor first show animation");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides only when VISIBLE and actually on screen, since isShown also checks ancestors;
     * otherwise it ends without rescheduling.
     */
    Runnable delayHideSettingRunnable = () -> {
        if (!isShowing() || !isShown()) {
            return;
        }
        hideAnimation();
    };

    public void startSettingTimer() {
        // Removing first keeps at most one pending hide.
        removeCallbacks(delayHideSettingRunnable);
        postDelayed(delayHideSettingRunnable, NO_OPERATE_HIDE_MENU_TIME);
    }

    public void removeDelayHideSettingRunnable() {
        removeCallbacks(delayHideSettingRunnable);
    }

    /**
     * A panel counts as showing during both the slide-in and the slide-out, because hideAnimation
     * sets GONE only at its end.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the underline animator and the pending hide so neither runs against a detached
        // view.
        super.onDetachedFromWindow();
        if (lineMoveAnimator != null) {
            lineMoveAnimator.cancel();
        }
        if (delayHideSettingRunnable != null) {
            removeCallbacks(delayHideSettingRunnable);
        }
    }

}
