/*
 * A first-level settings panel for the live player menu. It inflates a fixed layout and flips
 * three persisted switches in place. For the other rows it plays a short press-and-release scale
 * animation, then posts a MenuSettingEvent on RxBus2 naming the second-level screen to open. Row
 * labels are read from CommonSpUtil and ConfigUtil at construction and re-read when EventBus
 * delivers FullOperateParam or BtnSettingFocusEvent. The isAnimationEnd flag lets only one row
 * animation run at a time. Left, back and right key presses are routed to a KeyDirectionListener,
 * an EventBus event and the click path, in that order.
 */
package com.dalsaria.standard.live.view.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.palaemon.layout.DBLinearLayout;
import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.animation.LiveAnimationListener;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.event.menu.MenuSettingEvent;
import com.dalsaria.standard.live.event.play.BtnSettingFocusEvent;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CleanDataUtils;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.PackageUtils;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.view.SwitchButton;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.dalsaria.standard.live.view.player.type.MenuEventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 一级设置界面
 */
public class MenuFirstSettingView extends DBRelativeLayout implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {
   /**
    * desc:默认收藏
    */
   private DBRelativeLayout rlDefaultFavorite;
   /**
    * 默认收藏按钮
    */
   private SwitchButton swDefaultFavorite;
   /**
    * desc:开机运行
    */
   private DBRelativeLayout rlStartRunning;
   /**
    * 开机运行按钮
    */
   private Switch swStartRunning;
   /**
    * desc:频道切换
    */
   private DBLinearLayout llReverseTab;
   /**
    * 频道切换按钮
    */
   private SwitchButton swReverseTab;
   /**
    * desc:清晰度
    */
   private DBRelativeLayout rlDefinition;
   /**
    * desc:画面比例
    */
   private DBRelativeLayout rlRate;
   /**
    * Shows the current picture ratio; filled by initPlayRatio and refreshed on
    * PLAY_RATIO_CHANGE_EVENT.
    */
   private DBTextView tvRate;
   /**
    * desc:视频解码
    */
   private DBRelativeLayout rlPlayer;
   /**
    * Shows the current decoder type; filled by initPlayerType and refreshed on
    * PLAYER_TYPE_CHANGE_EVENT.
    */
   private DBTextView tvPlayer;
   /**
    * desc:清理缓存
    */
   private DBRelativeLayout rlClearCache;
   /**
    * desc:当前应用缓存大小
    */
   private DBTextView tvClearCache;
   /**
    * desc:反馈问题
    */
   private DBRelativeLayout rlReportProblem;
   /**
    * desc:关于我们
    */
   private DBRelativeLayout rlAboutUs;
   /**
    * 个人中心
    */
   private DBRelativeLayout rlPersonCenter;
   /**
    * Gets a key listener but no click listener, so it takes part in key handling only; a right
    * press on it reaches the click path with no matching id and returns.
    */
   private DBRelativeLayout rlVersionInfo;
   /**
    * Keeps the text from the layout when PackageUtils returns an empty version name.
    */
   private DBTextView tvVersionName;
   /**
    * desc:城市切换
    */
   private DBRelativeLayout rlCityInfo;
   /**
    * Filled only by initIpShiftData, not by initData.
    */
   private DBTextView cityNameTv;

   /**
    * Receives left key presses from every row with a key listener, so it must be set before a left
    * press reaches onKey.
    */
   private KeyDirectionListener keyDirectionListener;

   /**
    * In-memory copies of the persisted switch values, loaded in initData; each click flips the
    * copy, then writes it back, so the copy must match the stored value.
    */
   private boolean defaultFavoriteStatus, startRunningStatus;
   private boolean reverseTabChannelStatus;

   /**
    * The half of the row animation started last; kept so onDetachedFromWindow can cancel whichever
    * half is running.
    */
   private ViewPropertyAnimator animator;

   /**
    * False from the start of a row animation until its second half ends; while false, clicks and
    * right presses on any row are ignored.
    */
   private boolean isAnimationEnd = true;
   /**
    * Set only for rows that open a second-level screen; the three switch rows return earlier and
    * never update it.
    */
   private View lastFocusView;

   public MenuFirstSettingView(final Context context) {
      this(context, null);
   }

   public MenuFirstSettingView(final Context context, final AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MenuFirstSettingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Registration here and in onAttachedToWindow is paired with the unregister in onDetachedFromWindow.
      EventBus.getDefault().register(this);
      // initView must run first because initListener and initData both use the views it looks up.
      initView();
      initListener();
      initData();
   }

   private void initView() {
      // Inflates with this view as the root, so the rows become its children and the findViewById
      // calls below can see them.
      LayoutInflater.from(getContext()).inflate(R.layout.view_menu_setting_db_layout, this);
      rlDefaultFavorite = findViewById(R.id.view_setting_rl_default_favorite);
      swDefaultFavorite = findViewById(R.id.view_setting_sw_default_favorite);
      rlStartRunning = findViewById(R.id.view_setting_rl_start_running);
      swStartRunning = findViewById(R.id.view_setting_sw_start_running);
      llReverseTab = findViewById(R.id.view_setting_ll_reverse_tab);
      swReverseTab = findViewById(R.id.view_setting_sw_reverse_tab);
      rlDefinition = findViewById(R.id.view_setting_rl_definition);
      rlRate = findViewById(R.id.view_setting_rl_rate);
      tvRate = findViewById(R.id.view_setting_tv_rate_setting);
      rlPlayer = findViewById(R.id.view_setting_rl_player);
      tvPlayer = findViewById(R.id.view_setting_tv_player_setting);
      rlClearCache = findViewById(R.id.view_setting_rl_clear_cache);
      tvClearCache = findViewById(R.id.view_setting_tv_clear_cache);
      tvVersionName = findViewById(R.id.view_setting_tv_version_name);
      rlReportProblem = findViewById(R.id.view_setting_rl_report_problem);
      rlAboutUs = findViewById(R.id.view_setting_rl_about_us);
      rlPersonCenter = findViewById(R.id.view_setting_rl_person_center);
      rlVersionInfo = findViewById(R.id.view_setting_rl_version_info);
      rlCityInfo = findViewById(R.id.view_setting_rl_city_info);
      cityNameTv = findViewById(R.id.view_setting_tv_city_name);

      // Sizes the reverse-tab switch from design units (80 by 44) scaled to the screen by
      // GonScreenAdapter, and centres it vertically.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.width = GonScreenAdapter.getInstance().scaleX(80);
      lp.height = GonScreenAdapter.getInstance().scaleY(44);
      lp.gravity = Gravity.CENTER_VERTICAL;
      swReverseTab.setLayoutParams(lp);
   }

   private void initListener() {
      // Only the favorite and reverse-tab rows get a focus listener, because onFocusChange changes
      // only the backgrounds of those two SwitchButtons.
      rlDefaultFavorite.setOnClickListener(this);
      rlStartRunning.setOnClickListener(this);
      llReverseTab.setOnClickListener(this);
      rlDefinition.setOnClickListener(this);
      rlRate.setOnClickListener(this);
      rlPlayer.setOnClickListener(this);
      rlClearCache.setOnClickListener(this);
      rlReportProblem.setOnClickListener(this);
      rlAboutUs.setOnClickListener(this);
      rlPersonCenter.setOnClickListener(this);
      rlDefaultFavorite.setOnFocusChangeListener(this);
      llReverseTab.setOnFocusChangeListener(this);
      rlDefaultFavorite.setOnKeyListener(this);
      rlStartRunning.setOnKeyListener(this);
      llReverseTab.setOnKeyListener(this);
      rlCityInfo.setOnClickListener(this);
      rlDefinition.setOnKeyListener(this);
      rlRate.setOnKeyListener(this);
      rlPlayer.setOnKeyListener(this);
      rlVersionInfo.setOnKeyListener(this);
      rlClearCache.setOnKeyListener(this);
      rlReportProblem.setOnKeyListener(this);
      rlAboutUs.setOnKeyListener(this);
      rlPersonCenter.setOnKeyListener(this);
      rlCityInfo.setOnKeyListener(this);

      // Pointing up-focus at itself keeps focus on this row when up is pressed.
      llReverseTab.setNextFocusUpId(llReverseTab.getId());

      // When LiveCpUtil.isWaSu() is true, the decoder and ratio rows are hidden, although initData
      // still fills their labels.
      rlPlayer.setVisibility(LiveCpUtil.isWaSu() ? GONE : VISIBLE);
      rlRate.setVisibility(LiveCpUtil.isWaSu() ? GONE : VISIBLE);
   }

   /**
    * Public so callers can reload every row from storage; each stored switch value defaults to
    * false when unset.
    */
   public void initData() {
      initPlayRatio();
      initPlayerType();
      refreshData();

      defaultFavoriteStatus = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.START_DEFAULT_FAVORITE, false);
      startRunningStatus = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.START_RUNNING, false);
      reverseTabChannelStatus = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.REVERSE_TAB_CHANNEL, false);
      // The switches are set from the copies just loaded, so what is shown and the in-memory state
      // start out equal.
      swDefaultFavorite.setChecked(defaultFavoriteStatus);
      swStartRunning.setChecked(startRunningStatus);
      swReverseTab.setChecked(reverseTabChannelStatus);

      String versionName = PackageUtils.getVersionName(getContext());
      if (!TextUtils.isEmpty(versionName)) {
         tvVersionName.setText(versionName);
      }

      // Down-focus from the city row points to itself, so pressing down on the last row keeps
      // focus there.
      rlVersionInfo.setNextFocusDownId(R.id.view_setting_rl_city_info);
      rlCityInfo.setNextFocusDownId(R.id.view_setting_rl_city_info);
      // The person-center row is shown only when logged in. Down from the last visible row of the
      // group moves on to the version row.
      if (CommonSpUtil.isLogin()) {
         rlPersonCenter.setVisibility(VISIBLE);
         rlReportProblem.setNextFocusDownId(R.id.view_setting_rl_person_center);
         rlPersonCenter.setNextFocusDownId(R.id.view_setting_rl_version_info);
      } else {
         rlPersonCenter.setVisibility(GONE);
         rlReportProblem.setNextFocusDownId(R.id.view_setting_rl_version_info);
      }
   }

   /**
    * The text is set through post, so it runs on the UI thread; an empty name leaves the current
    * text unchanged.
    */
   public void initIpShiftData() {
      String currentCpForName = LiveCpUtil.getCurrentCpForName();
      if (!TextUtils.isEmpty(currentCpForName)) {
         cityNameTv.post(() -> cityNameTv.setText(currentCpForName));
      }
   }

   public void refreshData() {
      // Recomputes the size label from CleanDataUtils, replacing the "0.00MB" set when the
      // clear-cache row is clicked.
      tvClearCache.setText(CleanDataUtils.getTotalCacheSize(getContext()));
   }

   private void initPlayerType() {
      // Maps the stored decode type to one of three labels; any other value leaves the label as it
      // was.
      int playerEncodeType = ConfigUtil.getPlayerEncodeType();
      if (playerEncodeType == ChannelSettingEnum.PLAYER_HARD_DECODE.getType()) {
         tvPlayer.setText(getContext().getResources().getString(R.string.setting_player_hard));
      } else if (playerEncodeType == ChannelSettingEnum.PLAYER_SOFT_DECODE.getType()) {
         tvPlayer.setText(getContext().getResources().getString(R.string.setting_player_soft));
      } else if (playerEncodeType == ChannelSettingEnum.PLAYER_SYSTEM_DECODE.getType()) {
         tvPlayer.setText(getContext().getResources().getString(R.string.setting_player_system));
      }
   }

   private void initPlayRatio() {
      // An unset value defaults to sixteen-to-nine, so a fresh install shows rate1; a value
      // matching no branch leaves the label unchanged.
      int screenSize = CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.SIXTEEN_TO_NINE.getType());
      if (screenSize == ChannelSettingEnum.FIT_SCREEN.getType()) {
         tvRate.setText(getContext().getResources().getString(R.string.fit_screen));
      } else if (screenSize == ChannelSettingEnum.FULL_SCREEN.getType()) {
         tvRate.setText(getContext().getResources().getString(R.string.full_screen));
      } else if (screenSize == ChannelSettingEnum.SIXTEEN_TO_NINE.getType()) {
         tvRate.setText(getContext().getResources().getString(R.string.rate1)); // 16:9
      } else if (screenSize == ChannelSettingEnum.FOUR_TO_THREE.getType()) {
         tvRate.setText(getContext().getResources().getString(R.string.rate2)); // 4:3
      }
   }

   public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
      this.keyDirectionListener = keyDirectionListener;
   }

   @Override
   public void onClick(View v) {
      // A fully transparent panel ignores clicks; the right-key path in onKey calls the same
      // method without this check.
      if (getAlpha() == 0) {
         return;
      }
      startSecondSettingEnterAnimation(v);
   }

   /**
    * 启用二级设置进入时的动画, 并根据点击事件进行相应的处理
    */
   private void startSecondSettingEnterAnimation(View v) {
      // Drops the event while a row animation runs, so two rapid presses post only one
      // MenuSettingEvent.
      if (!isAnimationEnd) {
         return;
      }
      MenuEventType.SettingMenu menuType = null;
      int id = v.getId();
      // The three switch rows flip, show and persist their value; menuType stays null, so they
      // return below with no animation and no event.
      if (id == R.id.view_setting_rl_default_favorite) {
         defaultFavoriteStatus = !defaultFavoriteStatus;
         swDefaultFavorite.setChecked(defaultFavoriteStatus);
         CommonSpUtil.putBoolean(CommonSpUtil.SpKey.START_DEFAULT_FAVORITE, defaultFavoriteStatus);
      } else if (id == R.id.view_setting_rl_start_running) {
         startRunningStatus = !startRunningStatus;
         swStartRunning.setChecked(startRunningStatus);
         CommonSpUtil.putBoolean(CommonSpUtil.SpKey.START_RUNNING, startRunningStatus);
      } else if (id == R.id.view_setting_ll_reverse_tab) {
         reverseTabChannelStatus = !reverseTabChannelStatus;
         swReverseTab.setChecked(reverseTabChannelStatus);
         CommonSpUtil.putBoolean(CommonSpUtil.SpKey.REVERSE_TAB_CHANNEL, reverseTabChannelStatus);
      } else if (id == R.id.view_setting_rl_definition) {
         menuType = MenuEventType.SettingMenu.DEFINITION_SETTING;
      } else if (id == R.id.view_setting_rl_rate) {
         menuType = MenuEventType.SettingMenu.RATE_SETTING;
      } else if (id == R.id.view_setting_rl_player) {
         menuType = MenuEventType.SettingMenu.PLAYER_SETTING;
      } else if (id == R.id.view_setting_rl_clear_cache) {
         // Shows zero at once, before the event is posted; refreshData later replaces it with the
         // measured size.
         tvClearCache.setText("0.00MB");
         menuType = MenuEventType.SettingMenu.CLEAR_CACHE;
      } else if (id == R.id.view_setting_rl_report_problem) {
         menuType = MenuEventType.SettingMenu.REPORT_PROBLEM;
      } else if (id == R.id.view_setting_rl_about_us) {
         menuType = MenuEventType.SettingMenu.ABOUT_US;
      } else if (id == R.id.view_setting_rl_person_center) {
         menuType = MenuEventType.SettingMenu.PERSON_CENTER;
      } else if (id == R.id.view_setting_rl_city_info) {
         menuType = MenuEventType.SettingMenu.CITY_INFO;
      }
      // An id with no branch, such as the version row pressed right, ends here with nothing
      // changed.
      if (menuType == null) {
         return;
      }
      // Closes the gate before either animation half starts; only the end of the second half
      // reopens it.
      isAnimationEnd = false;
      MenuSettingEvent menuSettingEvent = new MenuSettingEvent(menuType);
      // Shrinks the row to 95% over half of PLAY_MENU_TIME, then grows it back over the other
      // half, so the whole press takes PLAY_MENU_TIME before the event is posted.
      animator = v
              .animate()
              .scaleX(0.95f).scaleY(0.95f)
              .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME / 2)
              .setListener(new LiveAnimationListener() {
                 @Override
                 protected void animationEnd() {
                    // Reassigns animator to the second half, so a cancel on detach stops the half
                    // that is actually running.
                    animator = v.animate().scaleX(1f).scaleY(1f)
                            .setDuration(CommonConstant.AnimationTime.PLAY_MENU_TIME / 2)
                            .setListener(new LiveAnimationListener() {
                               @Override
                               protected void animationEnd() {
                                  // The event is posted only after the row is back at full size,
                                  // and the gate is reopened after posting.
                                  RxBus2.get().post(menuSettingEvent);
                                  isAnimationEnd = true;
                               }

                               @Override
                               protected void animationStart() {

                               }
                            });
                    animator.start();
                 }

                 @Override
                 protected void animationStart() {

                 }
              });
      animator.start();
      // Recorded right after the animation starts, so the view is already set when the event
      // arrives later.
      lastFocusView = v;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-down events are handled; key-up events and other keys return false, so default up
      // and down focus movement still works.
      if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
         keyDirectionListener.keyLeft(1);
         return true;
      } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
         // Back asks, over EventBus, for the channel list to be hidden, and consumes the key so it
         // goes no further.
         EventBus.getDefault().post(new FullOperateParam(FullOperateParam.HIDE_CHANNEL_LIST_EVENT));
         return true;
      } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
         // Right acts like a click on the focused row, including toggling a switch row.
         startSecondSettingEnterAnimation(v);
         return true;
      }
      return false;
   }

   /**
    * Null until some row has opened a second-level screen.
    */
   public View getLastFocusView() {
      return lastFocusView;
   }

   /**
    * Runs on the main thread, because EventBus is asked to deliver there, so it can touch views
    * directly.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onGetMessage(FullOperateParam fullOperateParam) {
      if (fullOperateParam.getCommand() == FullOperateParam.PLAY_RATIO_CHANGE_EVENT) { // 播放窗口比例改变
         initPlayRatio();
      } else if (fullOperateParam.getCommand() == FullOperateParam.PLAYER_TYPE_CHANGE_EVENT) {
         initPlayerType();
      } else if (fullOperateParam.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT) {
         // extraData1 must hold a Boolean for this event. When it is true, the definition row is
         // shown only if ConfigUtil.isMoreDefinition(); when it is false, the row's visibility is
         // left unchanged.
         if ((boolean) fullOperateParam.getExtraData1()) {
            if (ConfigUtil.isMoreDefinition()) {
               rlDefinition.setVisibility(VISIBLE);
            } else {
               rlDefinition.setVisibility(GONE);
            }
         }
      }
   }

   /**
    * Repeats the login-dependent focus chain from initData, so the person-center row follows a
    * login state that changed after construction.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onBtnSettingFocusEvent(BtnSettingFocusEvent event) {
      if (CommonSpUtil.isLogin()) {
         rlPersonCenter.setVisibility(VISIBLE);
         rlReportProblem.setNextFocusDownId(R.id.view_setting_rl_person_center);
         rlPersonCenter.setNextFocusDownId(R.id.view_setting_rl_version_info);
      } else {
         rlPersonCenter.setVisibility(GONE);
         rlReportProblem.setNextFocusDownId(R.id.view_setting_rl_version_info);
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The constructor has already registered this view, and EventBus throws if the same
      // subscriber registers twice, so only a re-attach after a detach registers here.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Null if no row animation has ever started.
      if (animator != null) {
         animator.cancel();
      }
      // Removes the key listener from seven rows; the favorite, start-running, reverse-tab,
      // version and city rows keep theirs.
      rlDefinition.setOnKeyListener(null);
      rlRate.setOnKeyListener(null);
      rlPlayer.setOnKeyListener(null);
      rlClearCache.setOnKeyListener(null);
      rlReportProblem.setOnKeyListener(null);
      rlAboutUs.setOnKeyListener(null);
      rlPersonCenter.setOnKeyListener(null);
      // Pairs with the check in onAttachedToWindow, so a view detached and attached again is
      // registered exactly once.
      EventBus.getDefault().unregister(this);
   }

   @Override
   public void onFocusChange(View v, boolean hasFocus) {
      int id = v.getId();
      if (id == R.id.view_setting_rl_default_favorite) {
         if (hasFocus) {
            swDefaultFavorite.setBackDrawable(ResUtil.getDrawable(R.drawable.setting_switch_focus_selector));
         } else {
            swDefaultFavorite.setBackDrawable(ResUtil.getDrawable(R.drawable.setting_switch_select_selector));
         }
      } else if (id == R.id.view_setting_ll_reverse_tab) {
         if (hasFocus) {
            swReverseTab.setBackDrawable(ResUtil.getDrawable(R.drawable.setting_switch_focus_selector));
         } else {
            swReverseTab.setBackDrawable(ResUtil.getDrawable(R.drawable.setting_switch_select_selector));
         }
      }
   }
}
