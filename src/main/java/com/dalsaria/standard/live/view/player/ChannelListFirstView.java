/*
 * Runs the first-level menu panel of the full-screen player: a header with avatar, VIP badge and
 * nickname, a vertical list of channel categories, and a setting button below it. The constructor
 * registers with the default EventBus, inflates the layout, wires listeners and fills the header
 * from stored user info. The host must then call setMPresenter, setKeyDirectionListener and
 * setOnMenuFocusListener before a category gets focus or RIGHT is pressed on setting, since those
 * paths use them unchecked. Focusing a category asks the presenter for its channels and posts a
 * FullOperateParam, while EventBus subscribers take back second-level, menu-visibility and
 * user-info events. The isRequestData and isSettingToRight flags are shared between key handling,
 * focus callbacks and those subscribers.
 */
package com.dalsaria.standard.live.view.player;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalsaria.gonzalez.layout.GonFrameLayout;
import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.layout.DBFrameLayout;
import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.palaemon.view.DBView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.mvp.FullPlayPresenter;
import com.dalsaria.standard.live.base.adapter.CommonRecyclerAdapter;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.event.menu.MenuFirstEvent;
import com.dalsaria.standard.live.event.play.BtnSettingFocusEvent;
import com.dalsaria.standard.live.event.play.ChannelFirstRecoverFocusEvent;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.event.user.UserInfoChangeEvent;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FocusUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LiveStringUtils;
import com.dalsaria.standard.live.view.CircleImageView;
import com.dalsaria.standard.live.view.LiveVerticalRecyclerView;
import com.dalsaria.standard.live.view.player.adapter.MenuFirstAdapter;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;
import com.dalsaria.standard.live.view.player.type.MenuEventType;
import com.dalsaria.xlog.XLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as focus listener for the setting button and the avatar frame, and as click listener for
 * the avatar frame, header row and setting frame, telling them apart by view id.
 */
public class ChannelListFirstView extends DBRelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {
    private LiveVerticalRecyclerView rvChannelMenu;
    private MenuFirstAdapter adapter;

    private CircleImageView ivPerson;
    private ImageView ivVip;
    private DBTextView tvSetting;
    private DBView viewSetting;
    private GonFrameLayout flSetting;
    private DBFrameLayout flPerson;

    private GonTextView tvNickName;
    private GonLinearLayout lin_head;

    private static final String TAG = ChannelListFirstView.class.getSimpleName();
    /**
     * Starts true. It is cleared just before focus is moved back from the second-level list, so
     * the next category focus gain skips one channel request and sets it back to true.
     */
    private boolean isRequestData = true;
    private FullPlayPresenter mPresenter;
    /**
     * True after RIGHT left the setting button for its sub-panel. It picks the white-stroke style
     * with the marker view shown when setting loses focus, instead of the dimmed style.
     */
    private boolean isSettingToRight;
    private OnMenuFocusListener onMenuFocusListener;

    private KeyDirectionListener keyDirectionListener;

    /**
     * Holds the last animator started by shakeKeyframe so that detaching can cancel it.
     */
    private ObjectAnimator shakeAnimator;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_first_db_layout, this);
        ivPerson = findViewById(R.id.view_menu_first_iv_person);
        ivVip = findViewById(R.id.iv_vip);
        tvSetting = findViewById(R.id.view_menu_first_tv_setting);
        viewSetting = findViewById(R.id.view_menu_first_view_setting);
        flSetting = findViewById(R.id.view_menu_first_fl_setting);
        lin_head = findViewById(R.id.view_menu_top_lin_head);
        rvChannelMenu = findViewById(R.id.view_menu_first_rv);
        flPerson = findViewById(R.id.view_menu_first_fl_person);
        tvNickName = findViewById(R.id.view_menu_first_tv_nickName);
        // The adapter is built once and wrapped with CommonRecyclerAdapter.single before it is
        // attached to the list.
        if (adapter == null) {
            adapter = new MenuFirstAdapter(rvChannelMenu);
            CommonRecyclerAdapter recyclerAdapter = CommonRecyclerAdapter.single(adapter);
            rvChannelMenu.setAdapter(recyclerAdapter);
        }


        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        rvChannelMenu.setItemAnimator(null);
        // Pairs the list and the setting button as each other's down and up neighbours for D-pad
        // focus search.
        rvChannelMenu.setFocusDownView(tvSetting);
        tvSetting.setFocusUpView(rvChannelMenu);

        tvSetting.setFocusableInTouchMode(true);
        tvSetting.setFocusable(true);

    }

    private void initListener() {
        tvSetting.setOnFocusChangeListener(this);
        flPerson.setOnFocusChangeListener(this);
        flPerson.setOnClickListener(this);
        flSetting.setOnClickListener(this);
        lin_head.setOnClickListener(this);
        // Edge-key callback of the category list. UP makes the avatar frame focusable and focuses
        // it, and RIGHT posts CHANNEL_FIRST_LIST_RIGHT_EVENT. Returning false does not consume the
        // key here.
        rvChannelMenu.setOnRecyclerViewPalaomenListener(keyCode -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                flPerson.setFocusable(true);
                flPerson.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_FIRST_LIST_RIGHT_EVENT));
            }

            return false;
        });

        // UP from setting clears isSettingToRight so that the blur restyle falls back to the
        // dimmed look.
        tvSetting.setOnPalaemonKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                isSettingToRight = false;
            }
            return false;
        });

        // Called on each focus change of a category row. A gain requests that category's channels
        // unless isRequestData was cleared, then posts CHANNEL_FIRST_VIEW_GET_FOCUS with the cate
        // id.
        adapter.setChannelMenuFocusListener((hasFocus, channelSort) -> {
            if (hasFocus) {
                if (isRequestData) {
                    requestChannelList(channelSort.getCateId());
                } else {
                    isRequestData = true;
                }


                EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_FIRST_VIEW_GET_FOCUS, channelSort.getCateId()));

            }
            // Reports on gain and on loss alike, so moving from a row to the setting button still
            // reports true to the host.
            onMenuFocusListener.onMenuFocus(FocusUtil.getChildHaveFocus(rvChannelMenu) || isSettingHaveFocus());


        });
    }

    /**
     * The collect category id comes from a string resource. A matching id loads the collected
     * list, and any other id loads channels by category.
     */
    private void requestChannelList(String cateId) {
        if (getContext().getString(R.string.channel_collect_cat_id).equals(cateId)) {
            mPresenter.requestChannelCollectList(false);
        } else {
            mPresenter.requestChannelListByCateId(cateId);
        }
    }

    private void initData() {
        UserInfoBean bean = CommonSpUtil.getUserInfo();
        initUserInfo(bean);
    }

    /**
     * The VIP badge follows LiveJudgeUtil.isVip(), not the bean. An empty logo leaves ivPerson's
     * current image, and the nickname goes through getEllipsizeText with a limit of 6. A null bean
     * shows the default avatar, no badge and the not-logged-in text.
     */
    private void initUserInfo(UserInfoBean bean) {
        Log.i(TAG, "initUserInfo: " + bean);
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getLogo())) {
                LoadImageProxy.loadImage(getContext(), bean.getLogo(), ivPerson);
            }
            ivVip.setVisibility(LiveJudgeUtil.isVip() ? VISIBLE : GONE);
            if (!TextUtils.isEmpty(bean.getNickname())) {
                tvNickName.setVisibility(VISIBLE);
                tvNickName.setText(LiveStringUtils.getEllipsizeText(bean.getNickname(), 6));
            } else {
                tvNickName.setVisibility(GONE);
            }
        } else {
            LoadImageProxy.loadImage(getContext(), R.drawable.user_avatar, ivPerson);
            ivVip.setVisibility(GONE);
            tvNickName.setVisibility(VISIBLE);
            tvNickName.setText(ResUtil.getString(R.string.live_no_login));
        }
    }

    public ChannelListFirstView(Context context) {
        this(context, null);
    }

    public ChannelListFirstView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initListener, because the listeners attach to the views that
     * initView finds. initData then fills the header.
     */
    public ChannelListFirstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }

    public void setMPresenter(FullPlayPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    public void setShowPlayMenuView(boolean showPlayMenuView) {
        adapter.setShowPlayMenuView(showPlayMenuView);
    }

    /**
     * When setting gains focus it posts BtnSettingFocusEvent, and it is restyled on gain and on
     * loss. The avatar frame switches the nickname text only when logged out (click-to-login while
     * focused), but its colour (white or 60% white) switches in both login states.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.view_menu_first_tv_setting) {
            if (hasFocus) {
                EventBus.getDefault().post(new BtnSettingFocusEvent());
            }
            setTextSettingBackground(hasFocus);
        } else if (id == R.id.view_menu_first_fl_person) {
            if (!CommonSpUtil.isLogin()) {
                tvNickName.setText(hasFocus ? R.string.click_login : R.string.live_no_login);
            }
            tvNickName.setTextColor(ResUtil.getColor(hasFocus ? R.color.white : R.color.alpha_60_white));
        }
    }

    /**
     * The focused style shows the gradient and hides the marker view. It also clears the category
     * selection (index -1) and posts a MenuFirstEvent for SETTING on RxBus2. The unfocused style
     * takes one of two looks, chosen by isSettingToRight.
     */
    private void setTextSettingBackground(boolean hasFocus) {
        if (hasFocus) {
            tvSetting.setBackground(getContext().getResources().getDrawable(R.drawable.shape_bg_gra_blue_r_30));
            viewSetting.setVisibility(GONE);
            tvSetting.setTextColor(getContext().getResources().getColor(R.color.white));
            adapter.setSelectIndex(-1);
            FocusUtil.clearSelectRecyclerView(rvChannelMenu);
            RxBus2.get().post(new MenuFirstEvent(MenuEventType.FirstMenu.SETTING, true));
        } else {
            if (isSettingToRight) {
                tvSetting.setBackground(getContext().getResources().getDrawable(R.drawable.shape_r_30_stroke_white));
                viewSetting.setVisibility(VISIBLE);
                tvSetting.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                tvSetting.setBackground(getContext().getResources().getDrawable(R.drawable.shape_r_30_stroke_50_white));
                viewSetting.setVisibility(GONE);
                tvSetting.setTextColor(getContext().getResources().getColor(R.color.alpha_54_white));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (flPerson.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        event.getKeyCode()
                                == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // LEFT and RIGHT have no target from the avatar frame, so the key is consumed
                    // and the frame shakes by 5 px for 300 ms.
                    shakeKeyframe(flPerson, 5, 300);
                    return true;
                }
            }
        }
        // RIGHT on the setting button is consumed here: it sets isSettingToRight and calls
        // keyDirectionListener, which must be set beforehand. On the category list it goes on to
        // the list, whose edge listener moves focus to the channels (command 15).
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (tvSetting.hasFocus()) {
                    isSettingToRight = true;
                    keyDirectionListener.keyRight(1);
                    return true;
                }
            }
        }

        // The DOWN and UP checks apply whatever holds focus and do not filter on action. So with
        // an empty category list both the press and the release are consumed, DOWN going to
        // setting and UP going to the avatar.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (CollectionUtil.isEmpty(adapter.getList())) {
                tvSetting.setFocusable(true);
                tvSetting.requestFocus();
                return true;
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (CollectionUtil.isEmpty(adapter.getList())) {
                isSettingToRight = false;
                flPerson.setFocusable(true);
                flPerson.requestFocus();
                return true;
            }
        }
        // Every other key, including DOWN and UP over a non-empty list, goes on to normal
        // dispatch.
        return super.dispatchKeyEvent(event);

    }


    /**
     * For a logged-in user with a non-empty list, a collect category is added at index 0 of the
     * caller's list unless one with the collect id is present. For example [A, B] becomes
     * [Collect, A, B]. Each item's play flag is then set from defaultCateId, and a null or empty
     * list is passed to the adapter unchanged.
     */
    public void setChannelList(String defaultCateId, List<CommonChannelSortBean> channelSortBeans) {
        if (CommonSpUtil.isLogin()) {
            String cateId = getContext().getString(R.string.channel_collect_cat_id);
            if (channelSortBeans != null && channelSortBeans.size() > 0) {
                boolean isHave = false;
                CommonChannelSortBean collectSort;
                for (CommonChannelSortBean channelSort : channelSortBeans) {
                    if (cateId.equals(channelSort.getCateId())) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    collectSort = new CommonChannelSortBean(getContext().getString(R.string.channel_collect));
                    collectSort.setCateId(cateId);
                    if (!CollectionUtil.isEmpty(channelSortBeans)) {
                        channelSortBeans.add(0, collectSort);
                    }
                }
            }
        }

        if (channelSortBeans != null && channelSortBeans.size() > 0) {
            for (CommonChannelSortBean sort : channelSortBeans) {
                setPlayState(defaultCateId, sort);
            }
        }
        adapter.setList(channelSortBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag is set only when both ids are non-empty, so with an empty defaultCateId every item
     * keeps its previous flag.
     */
    private void setPlayState(String defaultCateId, CommonChannelSortBean sort) {
        if (!TextUtils.isEmpty(defaultCateId) && !TextUtils.isEmpty(sort.getCateId())) {
            sort.setPlay(defaultCateId.equals(sort.getCateId()));

        }
    }

    /**
     * Marks items as playing against focusCateId, then hands the same list back to the adapter so
     * the rows redraw.
     */
    public void refreshPlayState(String focusCateId) {
        if (adapter.getList() != null && adapter.getList().size() > 0) {
            for (CommonChannelSortBean sort : adapter.getList()) {
                setPlayState(focusCateId, sort);
            }
        }
        adapter.setList(adapter.getList());
        adapter.notifyDataSetChanged();
    }


    public boolean isSettingHaveFocus() {
        return tvSetting.hasFocus();
    }

    /**
     * Scrolls the playing category into view. In the posted step, after layout, it converts the
     * adapter index to a child index, so index 9 with first visible 6 gives child 3. An
     * out-of-range child index makes getChildAt return null, and focus is then left alone.
     */
    public void recoverPlayingFocus(String playingCateId) {
        XLog.i(TAG, "recoverPlayingFocus: " + playingCateId);
        if (rvChannelMenu != null && adapter.getItemCount() > 0) {
            int itemIndex = adapter.getCurrentPlayIndex(playingCateId);
            rvChannelMenu.scrollToPosition(itemIndex);
            rvChannelMenu.post(() -> {
                int position = ((GridLayoutManager) rvChannelMenu.getLayoutManager()).getFirstVisibleIndex();
                adapter.setSelectIndex(itemIndex);
                View view = rvChannelMenu.getChildAt(itemIndex - position);
                if (view != null) {
                    view.requestFocus();
                }
            });
        }
    }

    public boolean isHaveData() {
        return adapter.getItemCount() > 0;
    }

    public void setOnMenuFocusListener(OnMenuFocusListener onMenuFocusListener) {
        this.onMenuFocusListener = onMenuFocusListener;
    }

    /**
     * Coming back from the setting sub-panel: the flag is cleared first, so the style stays right
     * when setting later loses focus.
     */
    public void settingBack(){
        isSettingToRight = false;
        tvSetting.requestFocus();
    }

    /**
     * Restyles at once using the unfocused look that matches the new flag.
     */
    public void setSettingToRight(boolean settingToRight) {
        isSettingToRight = settingToRight;
        setTextSettingBackground(false);
    }

    /**
     * onMenuFocus is called on every category focus change, and onAvatarClickListener on clicks of
     * the avatar frame or header row.
     */
    public interface OnMenuFocusListener {
        void onMenuFocus(boolean hasFocus);
        void onAvatarClickListener();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The avatar frame and the header row share one action. The listener is null-checked here,
        // unlike in the category focus callback.
        if (id == R.id.view_menu_first_fl_person || id == R.id.view_menu_top_lin_head) {
            if (onMenuFocusListener!=null){
                onMenuFocusListener.onAvatarClickListener();
            }
        } else if (id == R.id.view_menu_first_fl_setting) {
            if (!tvSetting.isFocused()){
                tvSetting.requestFocus();
                EventBus.getDefault().post(new BtnSettingFocusEvent());
                setTextSettingBackground(isSettingHaveFocus());
            }
        }
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam event) {
        if (event.getCommand() == FullOperateParam.CHANNEL_SECOND_LEFT_EVENT) {
            // Maps the adapter's selected index to a child slot, since only laid-out rows are
            // children. For example, selected index 7 with first visible index 3 gives child 4. An
            // index past the last child returns without moving focus, and the next focus gain
            // requests its channels.
            int lastPosition =
                    adapter.getSelectIndex() - ((GridLayoutManager) rvChannelMenu.getLayoutManager()).getFirstVisibleIndex();

            if (lastPosition > rvChannelMenu.getChildCount() - 1) {
                return;
            }
            View view = rvChannelMenu.getChildAt(lastPosition);
            if (view != null) {
                isRequestData = false;//二级菜单获取焦点导致一级菜单焦点跟随改变,不请求接口
                view.requestFocus();
            }

        } else if (event.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT) {
            // extraData1 carries the menu visibility as a boolean. When the menu hides, the
            // setting button returns to its dimmed style and the category selection is cleared.
            if (!(boolean) event.getExtraData1()) {
                isSettingToRight = false;
                setTextSettingBackground(false);
                FocusUtil.clearSelectRecyclerView(rvChannelMenu);
            }
        }
    }

    /**
     * Refocuses the adapter's current category. It does nothing when the adapter reports no
     * current item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoverFocusEvent(ChannelFirstRecoverFocusEvent event){
        if (getCurrentChannelSort() != null) {
            recoverPlayingFocus(getCurrentChannelSort().getCateId());
        }
    }

    public CommonChannelSortBean getCurrentChannelSort() {
        return adapter.getCurrentItem();
    }

    /** The name the menu lists for this category ("" when it does not list it). */
    public String getCateName(String cateId) {
        if (adapter.getList() != null) {
            for (CommonChannelSortBean sort : adapter.getList()) {
                // The first matching id wins, and items with a null id are skipped.
                if (sort.getCateId() != null && sort.getCateId().equals(cateId)) {
                    return sort.getName();
                }
            }
        }
        return "";
    }

    /**
     * The bean from the event may be null, which shows the logged-out header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UserInfoChangeEvent event) {
        initUserInfo(event.getUserInfoBean());

    }

    /**
     * The shake is cancelled so that no animation keeps running on a detached view, and EventBus
     * then stops delivering events to this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Animates translationX through -offset and +offset at fractions 0.1 to 0.9 and ends at 0, so
     * the view returns to its place. For example, offset 5 gives 0, -5, 5, -5, 5, -5, 5, 0 over
     * period milliseconds.
     */
    public void shakeKeyframe(View view, int offset, int period) {
        Keyframe kf0 = Keyframe.ofFloat(0, 0);
        Keyframe kf1 = Keyframe.ofFloat(0.1f, -offset);
        Keyframe kf2 = Keyframe.ofFloat(0.2f, offset);
        Keyframe kf3 = Keyframe.ofFloat(0.3f, -offset);
        Keyframe kf4 = Keyframe.ofFloat(0.5f, offset);
        Keyframe kf5 = Keyframe.ofFloat(0.7f, -offset);
        Keyframe kf6 = Keyframe.ofFloat(0.9f, offset);
        Keyframe kf7 = Keyframe.ofFloat(1, 0);

        PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, kf0, kf1, kf2, kf3, kf4, kf5, kf6
                ,
                kf7);
        shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvh).setDuration(period);
        shakeAnimator.start();
    }
}
