/*
 * Shows a modal dialog with an ad image, a title and one action button, and passes key presses and
 * clicks to two optional callback interfaces. The constructor inflates the layout, loads the ad
 * from the stored config bean, and labels the button from the current login state. Callers may
 * later relabel the button or set the title. D-pad up and down are always consumed and reported
 * through OnDialogListener.onSwitchUp, while back is consumed only when an OnBackListener is set.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.util.imageproxy.RoundTransform;

public class DialogTrySeeOver extends Dialog {

    /**
     * Receives the button click and the up/down key reports; while it is null, clicks do nothing
     * and up/down are still consumed.
     */
    private OnDialogListener onDialogKeyListener;

    private final GonImageView ivAd;

    private final GonTextView tvOpenVip;

    private final DBTextView tvTitle;

    private final Context mContext;

    private OnBackListener onBackListener;

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public DialogTrySeeOver(Context context) {
        super(context, R.style.DialogBase);
        mContext = context;
        setContentView(R.layout.dialog_try_see_over_db_layout);
        setCanceledOnTouchOutside(true);
        // Darkens the content behind the window with a dim amount of 0.8 on the 0 to 1 scale.
        getWindow().setDimAmount(0.8f);
        ivAd = findViewById(R.id.dialog_try_see_over_iv_ad);
        tvOpenVip = findViewById(R.id.dialog_try_see_over_tv_vip);
        tvTitle = findViewById(R.id.dialog_tv_see_can_display);
        tvOpenVip.setOnClickListener(view -> {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onVipClickListener();
            }
        });
        setAdImg();
        // The label reflects login state only at construction, so call setButtonText again if that
        // state changes while the dialog lives.
        setButtonText(CommonSpUtil.isLogin());
    }

    /**
     * Logged-in users see the open-VIP prompt and others see the login prompt; the click callback
     * is the same either way, so the listener decides what the tap means.
     */
    public void setButtonText(boolean isLogin) {
        if (isLogin) {
            tvOpenVip.setText(R.string.try_see_open_vip);
        } else {
            tvOpenVip.setText(R.string.please_login);
        }

    }

    /**
     * Falls back to the placeholder drawable when there is no config bean or its ad URL is empty;
     * otherwise the loader draws the URL with a RoundTransform of 20 and shows the same
     * placeholder while loading.
     */
    private void setAdImg() {
        CommonConfigBean adBean = CommonSpUtil.getConfigBean();
        if (adBean != null) {
            if (!TextUtils.isEmpty(adBean.getTrySeeOverAdUrl())) {
                LoadImageProxy.loadRoundCornerImage(mContext, adBean.getTrySeeOverAdUrl(), R.drawable.try_see_place_holder, ivAd,
                        new RoundTransform(20));
            } else {
                ivAd.setImageResource(R.drawable.try_see_place_holder);
            }
        } else {
            ivAd.setImageResource(R.drawable.try_see_place_holder);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down reports onSwitchUp(false) and up reports onSwitchUp(true); both return true even
        // with no listener, so these keys never move focus inside the dialog.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onSwitchUp(false);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (onDialogKeyListener != null) {
                onDialogKeyListener.onSwitchUp(true);
            }
            return true;
        }
        // With no back listener the key falls through to the base Dialog, which handles back as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackListener != null) {
            onBackListener.onDialogBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnDialogKeyListener(OnDialogListener onDialogKeyListener) {
        this.onDialogKeyListener = onDialogKeyListener;
    }

    public void setDialogTitle(int stringRes) {
        tvTitle.setText(stringRes);
    }

    public interface OnDialogListener {
        void onVipClickListener();

        void onSwitchUp(boolean isUp);
    }

    public interface OnBackListener {
        void onDialogBack();
    }

}
