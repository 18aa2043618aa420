/*
 * Hosts the second column of the player menu, which shows either a channel list or a settings area
 * whose pages stack inside one frame container. The first-level settings page is added first and
 * is never removed, so it stays child 0. Menu events from the event bus arrive on the main thread
 * and push a new page on top, slide the first page out and focus the new page. Showing the
 * settings tab or going back slides the top page off, removes every page above child 0 after the
 * menu animation time, and slides the first page back in. The key listener must be set before
 * pages are opened, because each new page takes the value held at that moment.
 */
package com.dalsaria.standard.live.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.dalsaria.palaemon.layout.DBFrameLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.animation.LiveAnimationListener;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.menu.MenuSettingEvent;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.player.city.CitySettingView;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.support.rxbus.RxBusSubscription;
import com.dalsaria.standard.live.support.scheduler.ProviderSchedulers;
import com.dalsaria.standard.live.util.CleanDataUtils;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.view.player.about.AboutUsSettingView;
import com.dalsaria.standard.live.view.player.channel.LiveChannelMenuView;
import com.dalsaria.standard.live.view.player.definition.DefinitionSettingView;
import com.dalsaria.standard.live.view.player.feedback.FeedBackSettingView;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.dalsaria.standard.live.view.player.personcenter.PersonCenterView;
import com.dalsaria.standard.live.view.player.playersetting.PlayerSettingView;
import com.dalsaria.standard.live.view.player.ratesetting.RateSettingView;
import com.dalsaria.standard.live.view.player.type.MenuEventType;

import java.util.List;
import java.util.Objects;

public class MenuSecondView extends RelativeLayout {

    private LiveChannelMenuView channelMenuView;
    private MenuFirstSettingView settingView;
    private KeyDirectionListener keyDirectionListener;
    private RxBusSubscription<MenuSettingEvent> menuSettingEventRxBusSubscription;
    /**
     * Type of the page last pushed, or SETTING after a return to the first level; initFocus uses
     * it to pick which page takes focus.
     */
    private MenuEventType.SettingMenu currentSettingType;
    /**
     * Holds the stack of settings pages, with the first-level page as child 0.
     */
    private DBFrameLayout flSetting;
    private RateSettingView rateSettingView;
    private DefinitionSettingView definitionSettingView;
    private PlayerSettingView playerSettingView;
    private FeedBackSettingView feedBackSettingView;
    private AboutUsSettingView aboutUsSettingView;
    private PersonCenterView personCenterView;
    private CitySettingView mCitySettingView;

    /**
     * Kept so a running animation can be cancelled on detach; reassigned on each push and on each
     * return to the first level.
     */
    private ViewPropertyAnimator settingAnimation;
    private ViewPropertyAnimator childSettingAnimation;

    /**
     * True while the settings area is shown instead of the channel list; read through
     * isSwitchSetting().
     */
    private boolean isSwitchSetting;
    /**
     * When false, the next return to the first level skips its slide-in once, then resets itself
     * to true.
     */
    private boolean isExecuteSettingAnim = true;


    public MenuSecondView(Context context) {
        this(context, null);
    }

    public MenuSecondView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSecondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initEvent();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_second_db_layout, this);
        channelMenuView = findViewById(R.id.view_menu_second_channel_list_container);

        flSetting = findViewById(R.id.view_menu_second_fl_container_setting);
        currentSettingType = MenuEventType.SettingMenu.SETTING;
        // The first-level page is pushed through the same path as later pages, which makes it
        // child 0 of flSetting, and the closing logic never removes it.
        settingView = new MenuFirstSettingView(getContext());
        settingView.initData();

        addSettingView(settingView, currentSettingType);
    }

    private void initEvent() {
        // Registered once at construction and released in onDetachedFromWindow; events are handled
        // on the main thread because each case adds views.
        menuSettingEventRxBusSubscription = RxBus2.get().register(MenuSettingEvent.class);
        menuSettingEventRxBusSubscription.getProcessor()
                .observeOn(ProviderSchedulers.main())
                .subscribe(Objects.requireNonNull(menuSettingEventRxBusSubscription)
                        .new AbstractRestrictedSubscriber<MenuSettingEvent>() {
                    @Override
                    public void onNextCompat(MenuSettingEvent event) {
                        switch (event.getType()) {
                            case RATE_SETTING:
                                // Each event builds a fresh page and replaces the field, so only
                                // the latest page of each kind can be reached for focus and
                                // listener cleanup; page-specific setup runs after the page is
                                // attached.
                                rateSettingView = new RateSettingView(getContext());
                                rateSettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(rateSettingView, event.getType());
                                rateSettingView.initPlayRatio();

                                break;
                            case DEFINITION_SETTING:
                                definitionSettingView = new DefinitionSettingView(getContext());
                                definitionSettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(definitionSettingView, event.getType());

                                break;
                            case PLAYER_SETTING:
                                playerSettingView = new PlayerSettingView(getContext());
                                playerSettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(playerSettingView, event.getType());
                                playerSettingView.initPlayerSetting();

                                break;
                            case REPORT_PROBLEM:
                                feedBackSettingView = new FeedBackSettingView(getContext());
                                feedBackSettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(feedBackSettingView, event.getType());
                                feedBackSettingView.setQrCode();

                                break;
                            case ABOUT_US:
                                aboutUsSettingView = new AboutUsSettingView(getContext());
                                aboutUsSettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(aboutUsSettingView, event.getType());

                                break;
                            case PERSON_CENTER:
                                personCenterView = new PersonCenterView(getContext());
                                personCenterView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(personCenterView, event.getType());
                                personCenterView.refreshData();

                                break;
                            case CLEAR_CACHE:
                                // Clearing the cache opens no page, so currentSettingType keeps
                                // its value.
                                CleanDataUtils.clearAllCache(getContext());
                                ToastUtils.show(R.string.clear_cache_success);

                                break;
                            case CITY_INFO:
                                mCitySettingView = new CitySettingView(getContext());
                                mCitySettingView.setKeyDirectionListener(keyDirectionListener);
                                addSettingView(mCitySettingView, event.getType());
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Pushes a page on top of flSetting. The first-level page shifts 100 px left and fades out
     * over FIRST_SETTING_HIDE_TIME, while the pushed page animates to full opacity at translation
     * 0 over PLAY_MENU_TIME.
     */
    public void addSettingView(View settingView, MenuEventType.SettingMenu type) {

        flSetting.addView(settingView);

        settingAnimation = this.settingView.animate()
                .translationX(-100)
                .alpha(0f)
                .setDuration(CommonConstant.AnimationTime.FIRST_SETTING_HIDE_TIME);

        childSettingAnimation = settingView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME);
        // Both callbacks are empty, so nothing extra runs when the page finishes animating in.
        childSettingAnimation.setListener(new LiveAnimationListener() {
            @Override
            protected void animationStart() {

            }

            @Override
            protected void animationEnd() {

            }
        });

        // Focus moves before the animations start, so key presses reach the new page at once.
        settingView.requestFocus();
        childSettingAnimation.start();
        settingAnimation.start();

        currentSettingType = type;
    }

    /**
     * Pages opened later take the listener stored here; pages already open keep the listener they
     * were given.
     */
    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
        settingView.setKeyDirectionListener(keyDirectionListener);
    }

    /**
     * Shows exactly one of the settings area and the channel list; switching to settings also
     * collapses any open second-level pages back to the first level.
     */
    public void tabToSettingView(boolean show) {
        isSwitchSetting = show;
        channelMenuView.setVisibility(show ? GONE : VISIBLE);
        flSetting.setVisibility(show ? VISIBLE : GONE);

        if (show) {
            showSettingViewAnimation();
        }
    }

    /**
     * Returns to the first settings level. For example, with three children closingViews gets
     * length 2 and holds children 1 and 2. Only child 1 is animated off to the right, and after
     * PLAY_MENU_TIME the delayed task removes child 2, then child 1, leaving the first-level page.
     */
    private void showSettingViewAnimation() {
        if (settingView != null) {
            settingView.refreshData();
        }
        if (isSecondSetting()) {
            // Focus goes back to the element the first-level page reports as its last focused
            // view.
            View firstView = settingView.getLastFocusView();
            childSettingAnimation = flSetting.getChildAt(1)
                    .animate()
                    .translationX(100)
                    .alpha(0f)
                    .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME);

            childSettingAnimation.setListener(new LiveAnimationListener() {
                @Override
                protected void animationStart() {

                }

                @Override
                protected void animationEnd() {

                }
            });

            childSettingAnimation.start();
            firstView.requestFocus();
            // Children are captured now because removal is delayed; a page pushed during the delay
            // is not in this array and stays.
            final View[] closingViews = new View[flSetting.getChildCount() - 1];
            for (int i = 1; i <= closingViews.length; i++) {
                closingViews[i - 1] = flSetting.getChildAt(i);
            }
            // The task runs after PLAY_MENU_TIME so the slide-out can finish first; removal goes
            // from the top page down.
            flSetting.postDelayed(() -> {
                        if (flSetting != null) {
                            for (int index = closingViews.length - 1; index >= 0; index--) {
                                flSetting.removeView(closingViews[index]);
                            }
                        }
                    }
                    , CommonConstant.AnimationTime.PLAY_MENU_TIME);
        }
        // Runs whether or not a second level was open, so the first page slides in on every show
        // or back.
        startShowSettingView();
    }

    /**
     * 是否是二级setting
     */
    private boolean isSecondSetting() {
        // Child 0 is the first-level page, so any extra child means a second-level page is open.
        return flSetting.getChildCount() > 1;
    }

    /**
     * 开始显示MenuFirstSettingView
     */
    private void startShowSettingView() {
        // A disabled animation is used up here: the flag returns to true, so only one entry skips
        // the slide-in.
        if (isExecuteSettingAnim) {
            // Starts from the position addSettingView animates it toward, 100 px left and
            // transparent, so it visibly slides back in.
            settingView.setTranslationX(-100);
            settingView.setAlpha(0f);
            settingAnimation = settingView.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setListener(new LiveAnimationListener() {
                        @Override
                        protected void animationStart() {

                        }

                        @Override
                        protected void animationEnd() {

                        }
                    }).setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME);

            settingAnimation.start();

        } else {
            isExecuteSettingAnim = true;
        }
        currentSettingType = MenuEventType.SettingMenu.SETTING;
    }

    /**
     * 初始化焦点
     */
    public void initFocus() {
        // Does nothing while the channel list is shown. Only the rate, definition, player and
        // first-level pages get focus here; for other page types no view is focused.
        if (flSetting.getVisibility() == VISIBLE) {
            switch (currentSettingType) {
                case RATE_SETTING:
                    rateSettingView.requestFocus();
                    break;
                case DEFINITION_SETTING:
                    definitionSettingView.requestFocus();
                    break;
                case PLAYER_SETTING:
                    playerSettingView.requestFocus();
                    break;
                case SETTING:
                    settingView.requestFocus();
                    break;
            }
        }
    }

    /**
     * Pops every second-level page and slides the first page back in, without changing which area
     * is visible.
     */
    public void backSettingLayer() {
        showSettingViewAnimation();
    }

    public void setChannelSecondData(String firstChannelName, List<ChannelDetailBean> channelDetailBeanList) {
        channelMenuView.setSecondChannelList(firstChannelName, channelDetailBeanList);
    }

    public void setChannelListThirdData(String secondChannelNanme, List<CommonChannelProgramBean> channelSourceBeanList) {
        if (channelMenuView != null) {
            channelMenuView.setThirdChannelList(secondChannelNanme, channelSourceBeanList);
        }
    }

    /**
     * After this no further menu events reach the view; also called on detach.
     */
    public void unRegisterEvent() {
        RxBus2.get().unregister(MenuSettingEvent.class, menuSettingEventRxBusSubscription);
    }

    public boolean isSwitchSetting() {
        return isSwitchSetting;
    }

    public void setExecuteSettingAnim(boolean executeSettingAnim) {
        isExecuteSettingAnim = executeSettingAnim;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (settingAnimation != null) {
            settingAnimation.cancel();
        }
        if (childSettingAnimation != null) {
            childSettingAnimation.cancel();
        }
        if (settingView != null) {
            settingView.setKeyDirectionListener(null);
        }
        if (rateSettingView != null) {
            rateSettingView.setKeyDirectionListener(null);
        }
        if (definitionSettingView != null) {
            definitionSettingView.setKeyDirectionListener(null);
        }
        if (playerSettingView != null) {
            playerSettingView.setKeyDirectionListener(null);
        }
        if (feedBackSettingView != null) {
            feedBackSettingView.setKeyDirectionListener(null);
        }
        if (aboutUsSettingView != null) {
            aboutUsSettingView.setKeyDirectionListener(null);
        }
        if (personCenterView != null) {
            personCenterView.setKeyDirectionListener(null);
        }
        if (mCitySettingView != null) {
            mCitySettingView.setKeyDirectionListener(null);
        }
        unRegisterEvent();
    }

    public void setShiftCpName() {
        if (settingView != null) {
            // Posted to the page's message queue, so the data is set on the UI thread after work
            // already queued there.
            settingView.post(() -> settingView.initIpShiftData());
        }
    }
}
