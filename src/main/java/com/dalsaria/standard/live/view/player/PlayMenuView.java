/*
 * Hosts the play menu as a horizontal row of a channel category list and a second view with the
 * channel, program and setting panels, and slides the whole row in and out with a property
 * animation. setPlayMenuVisibility drives showing and hiding: it updates the first list, runs the
 * animation, restores focus or opens settings, and posts a sticky visibility event. When the show
 * animation ends, a ten-second hide timer starts; key and touch events dispatched while the menu
 * is visible restart it. Both children report back, left and right keys through
 * KeyDirectionListener. RxBus2 and EventBus registrations are made at construction and released on
 * detach.
 */
package com.dalsaria.standard.live.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.mvp.FullPlayPresenter;
import com.dalsaria.standard.live.animation.LiveAnimationListener;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.event.menu.MenuFirstEvent;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.event.play.PersonCenterClickAvatarEvent;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.support.rxbus.RxBusSubscription;
import com.dalsaria.standard.live.support.scheduler.ProviderSchedulers;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.dalsaria.xlog.XLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 菜单总布局
 */
public class PlayMenuView extends LinearLayout implements KeyDirectionListener {

    private static final String TAG = PlayMenuView.class.getSimpleName();

    /**
     * 没有操作后自动关闭菜单的时间
     */
    private static final int NO_OPERATE_HIDE_MENU_TIME = 10 * 1000;
    /**
     * 菜单列表总宽度，隐藏菜单时向左平移的距离
     */
    private static final int SECOND_LIST_TOTAL_WIDTH = 650;
    /**
     * 第一个列表
     */
    private ChannelListFirstView channelListFirstView;
    /**
     * 第二个三个列表
     */
    private MenuSecondView secondView;
    /**
     * 动画
     */
    private ViewPropertyAnimator propertyAnimator;

    public PlayMenuView(Context context) {
        this(context, null);
    }

    public PlayMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initEvent, because the listeners registered there call into
     * channelListFirstView and secondView, which are found during inflation.
     */
    public PlayMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initEvent();
    }

    public MenuSecondView getSecondView() {
        return secondView;
    }

    public void setSecondView(MenuSecondView secondView) {
        this.secondView = secondView;
    }

    public void setMPresenter(FullPlayPresenter presenter) {
        channelListFirstView.setMPresenter(presenter);
    }

    private void initView() {

        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.view_play_menu_db_layout, this);

        channelListFirstView = findViewById(R.id.menu_first_view);
        secondView = findViewById(R.id.menu_second_view);

        // Pairs with the unregister in onDetachedFromWindow; without it onGetMessage receives no
        // FullOperateParam events.
        EventBus.getDefault().register(this);
        this.setOrientation(HORIZONTAL);

        // Both children send back, left and right keys to keyBack, keyLeft and keyRight below.
        channelListFirstView.setKeyDirectionListener(this);
        secondView.setKeyDirectionListener(this);

    }

    public void initShiftCpName() {
        if (secondView != null) {
            // Deferred with post, so setShiftCpName runs later on the UI thread's queue rather
            // than inside this call.
            secondView.post(() -> secondView.setShiftCpName());
        }
    }

    private RxBusSubscription<MenuFirstEvent> menuFirstEventRxBusSubscription;

    private void initEvent() {
        // Kept in a field so onDetachedFromWindow can unregister it from RxBus2.
        menuFirstEventRxBusSubscription = RxBus2.get().register(MenuFirstEvent.class);
        menuFirstEventRxBusSubscription
                .getProcessor()
                .observeOn(ProviderSchedulers.main())
                .subscribe(menuFirstEventRxBusSubscription.new AbstractRestrictedSubscriber<MenuFirstEvent>() {
                    @Override
                    public void onNextCompat(MenuFirstEvent menuFirstEvent) {
                        // Only SETTING events act, switching secondView to or away from the
                        // setting panel according to isShow; other types are ignored.
                        switch (menuFirstEvent.getType()) {
                            case SETTING:
                                secondView.tabToSettingView(menuFirstEvent.isShow());
                                break;
                            default:
                                break;
                        }
                    }
                });
        // 第一个列表获取焦点后关闭右侧设置界面
        channelListFirstView.setOnMenuFocusListener(new ChannelListFirstView.OnMenuFocusListener() {
            @Override
            public void onMenuFocus(boolean hasFocus) {
                // Only gaining focus matters; losing it leaves the setting panel as it is.
                if (hasFocus) {
                    secondView.tabToSettingView(false);
                }
            }

            @Override
            public void onAvatarClickListener() {
                //菜单在显示时发送点击头像事件
                if (getVisibility() == VISIBLE) {
                    EventBus.getDefault().post(new PersonCenterClickAvatarEvent());
                } else {
                    //菜单不在显示，点击头像打开菜单
                    setPlayMenuVisibility(getCurrentCateId(), true);
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam message) {
        switch (message.getCommand()) {
            case FullOperateParam.CHANNEL_THIRD_LIST_STATE_EVENT:
                // The cast is unchecked, so the sender must put a Boolean in extraData1; a null or
                // another type throws here.
                boolean isSwitchSetting = (boolean) message.getExtraData1();
                // While secondView is switched to the setting panel, the third-list slide is
                // skipped.
                if (!secondView.isSwitchSetting()) {
                    thirdListAnimation(isSwitchSetting);
                }
                break;
            default:
        }
    }

    /**
     * Showing shifts the whole menu left by the first list's current width, moving it off to the
     * left; hiding returns to 0. The width is read at call time, so a list that has not been laid
     * out yet gives 0 and no shift.
     */
    private void thirdListAnimation(boolean isShow) {
        if (isShow) {
            propertyAnimator = animate()
                    .translationX(-channelListFirstView.getWidth())
                    .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME);
        } else {
            propertyAnimator = animate()
                    .translationX(0)
                    .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME);
        }
        propertyAnimator.start();
    }

    @Override
    public void keyBack(int level, int from) {
        // Only level 2 is handled: from 0 resets both the setting layer and the first list, from 1
        // only the first list, and from 2 (as AboutUsSettingView sends) only the setting layer;
        // other values do nothing.
        if (level == 2) {
            if (from == 0) {
                backSettingLayer();
                channelListFirstView.settingBack();
            } else if (from == 1) {
                channelListFirstView.settingBack();
            } else if (from == 2) {
                backSettingLayer();
            }
        }
    }

    public void backSettingLayer() {
        secondView.backSettingLayer();
    }

    @Override
    public void keyRight(int from) {
        // Only from 1 moves focus into secondView.
        if (from == 1) {
            secondView.initFocus();
        }
    }

    @Override
    public void keyLeft(int from) {
        // From 1 clears secondView's setting-animation flag before sending the first list back
        // from setting.
        if (from == 1) {
            secondView.setExecuteSettingAnim(false);
            channelListFirstView.settingBack();
        }
    }

    public void setChannelMenu(String category, List<CommonChannelSortBean> commonChannelSortBeanList) {
        channelListFirstView.setChannelList(category, commonChannelSortBeanList);
    }

    public void setChannelSecondListData(String category, List<ChannelDetailBean> channelDetailBeanList) {
        secondView.setChannelSecondData(category, channelDetailBeanList);
    }

    public void setChannelListThirdData(String cateId, List<CommonChannelProgramBean> commonChannelProgramBeanList) {
        secondView.setChannelListThirdData(cateId, commonChannelProgramBeanList);
    }

    public void refreshPlayState(String sortId) {
        channelListFirstView.refreshPlayState(sortId);
    }

    public void setPlayMenuVisibility(String cateId, boolean isShow) {
        // A hide request for a menu that is not visible returns at once, with no animation, no
        // reset and no sticky event; show requests always proceed.
        if (!isShow && !isShowing()) {
            return;
        }
        channelListFirstView.setShowPlayMenuView(isShow);
        executePlayMenuAnimation(isShow, cateId);

        if (isShow) {
            // With category data, focus goes back to the playing entry in cateId; with none, the
            // menu opens straight onto the setting panel.
            if (channelListFirstView.isHaveData()) {
                channelListFirstView.recoverPlayingFocus(cateId);
            } else {
                channelListFirstView.settingBack();
                channelListFirstView.setSettingToRight(true);
                secondView.tabToSettingView(true);
            }
        } else {
            // If the setting panel was open when hiding, both views are reset so the next show
            // starts on the channel lists.
            if (secondView.isSwitchSetting()) {
                backSettingLayer();
                channelListFirstView.settingBack();
            }
        }
        // Sent as sticky, so subscribers that register later still get the last visibility state.
        EventBus.getDefault().postSticky(new FullOperateParam(FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT, isShow));
    }

    private void executePlayMenuAnimation(final boolean isShow, String cateId) {
        // A show can interrupt a running hide, and a hide a running show; the old animator is
        // cancelled first.
        cancelAnimation();
        if (isShow) {
            // The view is made visible before animating in so the slide and fade can be seen; when
            // hiding, GONE is set only in animationEnd, after the slide out.
            setVisibility(VISIBLE);
        }
        propertyAnimator = animate()
                .translationX(isShow ? 0 : -getSecondListTotalWidth())
                .alpha(isShow ? 1 : 0)
                .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME)
                .setListener(new LiveAnimationListener() {
                    @Override
                    protected void animationStart() {

                    }

                    @Override
                    protected void animationEnd() {
                        // The hide timer starts only once the show animation finishes, and its
                        // pending run is removed once a hide finishes.
                        if (!isShow) {
                            setVisibility(GONE);
                            removeDelayHideMenuRunnable();
                        } else {
                            startHidePlayMenuTimer();
                        }
                    }
                });
        propertyAnimator.start();
    }

    private void cancelAnimation() {
        if (propertyAnimator != null) {
            propertyAnimator.cancel();
        }
    }

    public boolean isShowChannelList() {
        // True only while visible and with secondView not switched to the setting panel.
        return getVisibility() == VISIBLE && !secondView.isSwitchSetting();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public String getCurrentCateId() {
        // Returns an empty string rather than null when no category is selected.
        return channelListFirstView.getCurrentChannelSort() != null ? channelListFirstView.getCurrentChannelSort().getCateId() : "";
    }

    public String getCurrentCateName() {
        return channelListFirstView.getCurrentChannelSort() != null ? channelListFirstView.getCurrentChannelSort().getName() : "";
    }

    public String getCateName(String cateId) {
        return channelListFirstView.getCateName(cateId);
    }

    public int getSecondListTotalWidth() {
        // The 650 constant is passed through ResUtil.px2GonX, recomputed on each call.
        return ResUtil.px2GonX(SECOND_LIST_TOTAL_WIDTH);
    }

    /**
     * Hides the menu for the current category when the idle timer fires.
     */
    Runnable delayHideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            setPlayMenuVisibility(getCurrentCateId(), false);
        }
    };

    public void startHidePlayMenuTimer() {
        // Removing before posting keeps at most one pending hide, so each call pushes the deadline
        // back a full 10 s: shown at 0 s with a key at 4 s, the menu hides at 14 s.
        removeCallbacks(delayHideMenuRunnable);
        postDelayed(delayHideMenuRunnable, NO_OPERATE_HIDE_MENU_TIME);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The timer is restarted before normal dispatch; the event itself is not consumed here.
        if (isShowing()) {
            startHidePlayMenuTimer();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches restart the timer the same way keys do.
        if (isShowing()) {
            startHidePlayMenuTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    @Subscribe
    public void removeDelayHideMenuRunnable() {
        // Cancels a pending auto-hide without changing visibility.
        removeCallbacks(delayHideMenuRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator and the pending hide so neither acts after detach, then releases both
        // bus registrations made at construction.
        cancelAnimation();
        removeCallbacks(delayHideMenuRunnable);
        if (menuFirstEventRxBusSubscription != null) {
            RxBus2.get().unregister(MenuFirstEvent.class, menuFirstEventRxBusSubscription);
        }
        XLog.i("destortyView", "playmenuview");
        EventBus.getDefault().unregister(this);
    }
}
