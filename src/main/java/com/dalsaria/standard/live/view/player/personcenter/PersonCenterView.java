/*
 * Shows the signed-in user's profile card in the player and lets the user renew membership or sign
 * out. Construction inflates the layout, binds the child views, wires the two buttons and fills
 * them once from CommonSpUtil.getUserInfo(); refreshData() can be called again later to repaint.
 * Renewal is passed outward as a JumpRechargeEvent on the default EventBus. Local sign-out and
 * closing the card go through the KeyDirectionListener, which has to be set with
 * setKeyDirectionListener before the back key, left key or local sign-out path is used.
 */
package com.dalsaria.standard.live.view.player.personcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonButton;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.event.play.JumpRechargeEvent;
import com.dalsaria.standard.live.event.user.UserInfoChangeEvent;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.view.CircleImageView;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;

import org.greenrobot.eventbus.EventBus;

public class PersonCenterView extends GonLinearLayout {

    private CircleImageView ivUserAvatar;

    private GonTextView tvUserNickname;

    private GonTextView tvVipEndTime;

    private GonView viewLine;

    private GonButton btnRenewerMember;

    private GonButton btnOutLogin;

    private KeyDirectionListener keyDirectionListener;

    /**
     * Only this one-argument path starts the view shifted 100 pixels left and fully transparent;
     * views built with attributes use the two-argument constructor and start at their normal
     * place, fully opaque.
     */
    public PersonCenterView(Context context) {
        this(context, null);
        setTranslationX(-100);
        setAlpha(0);
    }

    public PersonCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this layout, so
        // the lookups in initView resolve here; initView must run before initListener and
        // refreshData because both use its fields.
        LayoutInflater.from(context).inflate(R.layout.person_center_view_db_layout, this, true);
        initView();
        initListener();
        refreshData();
    }

    private void initView() {
        ivUserAvatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        tvUserNickname = (GonTextView) findViewById(R.id.tv_user_nickname);
        tvVipEndTime = (GonTextView) findViewById(R.id.tv_vip_end_time);
        viewLine = (GonView) findViewById(R.id.view_line);
        btnRenewerMember = (GonButton) findViewById(R.id.btn_renewer_member);
        btnOutLogin = (GonButton) findViewById(R.id.btn_out_login);

        // These targets keep D-pad focus on the two buttons: up and down on either, left on renew
        // and right on sign-out all point back to the same button, so only right from renew or
        // left from sign-out moves across; leaving the card is handled in dispatchKeyEvent.
        btnRenewerMember.setNextFocusUpId(R.id.btn_renewer_member);
        btnRenewerMember.setNextFocusLeftId(R.id.btn_renewer_member);

        btnOutLogin.setNextFocusUpId(R.id.btn_out_login);

        btnRenewerMember.setNextFocusDownId(R.id.btn_renewer_member);

        btnOutLogin.setNextFocusDownId(R.id.btn_out_login);

        btnRenewerMember.setNextFocusRightId(R.id.btn_out_login);

        btnOutLogin.setNextFocusLeftId(R.id.btn_renewer_member);
        btnOutLogin.setNextFocusRightId(R.id.btn_out_login);
    }

    private void initListener() {
        btnRenewerMember.setOnClickListener(view -> EventBus.getDefault().post(new JumpRechargeEvent()));
        btnOutLogin.setOnClickListener(view -> {
            try {
                // When isOSLive() is true, sign-out is handed to another activity found by its
                // intent action, and NEW_TASK lets startActivity work even when the context is not
                // an activity.
                if (BranchAreaManager.isOSLive()) {
                    Intent intent = new Intent("com.dalsaria.leard.user.login");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("loginSuccessReturn", true);
                    intent.putExtra("showPhoneBind", false);
                    getContext().startActivity(intent);
                } else {
                    // Otherwise sign-out is local: the stored token and user info are blanked, a
                    // USER_OUT_LOGIN event with no user is posted, and the listener is called with
                    // arguments 2 and 0.
                    ToastUtils.show(getContext().getString(R.string.out_login_success));
                    CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
                    CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
                    EventBus.getDefault().post(new UserInfoChangeEvent(UserInfoChangeEvent.USER_OUT_LOGIN, null));
                    keyDirectionListener.keyBack(2, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void refreshData() {
        // Nothing changes when no user info is stored, and an empty nickname or logo leaves
        // whatever the view already showed.
        UserInfoBean userInfo = CommonSpUtil.getUserInfo();
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                tvUserNickname.setText(userInfo.getNickname());
            }
            // Only an isVip value of exactly 1 counts as a member; any other value hides the
            // expiry line and relabels the button.
            if (userInfo.getIsVip() == 1) {
                btnRenewerMember.setText(R.string.setting_renewer_member);
                // The 1000L factor makes the scaling long arithmetic, so a vetime of 5 reaches
                // getFullYear as 5000 without being cut to int range.
                tvVipEndTime.setText("会员有效期：" + CalendarUtil.getFullYear(userInfo.getVetime() * 1000L));
                tvVipEndTime.setVisibility(VISIBLE);
            } else {
                tvVipEndTime.setVisibility(GONE);
                btnRenewerMember.setText(R.string.open_member_account);
            }
            if (!TextUtils.isEmpty(userInfo.getLogo())) {
                LoadImageProxy.loadImage(getContext(), userInfo.getLogo(), ivUserAvatar);
            }
        }
    }

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are matched. Back always calls the listener with 2 and 2 and is
        // consumed, and D-pad left does the same only while the renew button holds focus. Every
        // other key, including the matching key-up events, goes to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            keyDirectionListener.keyBack(2, 2);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                && btnRenewerMember.hasFocus()) {
            keyDirectionListener.keyBack(2, 2);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
