/*
 * Presents the user and privacy agreements and keeps the app waiting until the user accepts or
 * leaves. Each protocol link opens the same HTML page, with index 0 or index 1. Accepting stores
 * the agreement flag, initialises the analytics SDK, dismisses the dialog and then notifies the
 * listener. Back needs two presses within three seconds before the listener hears onDialogBack.
 * The dialog cannot be cancelled by back or by an outside touch, so the listener calls are the
 * only ways out.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.html.HtmlActivity;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class DialogUserAgreement extends Dialog implements View.OnClickListener {
    private final GonTextView userProtocol;

    private final GonTextView secretProtocol;

    private final GonTextView agreeAndContinue;

    private OnClickTypeListener onClickTypeListener;

    private long firstClickBackTime;

    public DialogUserAgreement(Context context, String version) {
        super(context, R.style.DialogBase);
        setContentView(R.layout.dialog_user_agreement_db_layout);
        userProtocol = findViewById(R.id.dialog_agree_user_protocol_tv);
        secretProtocol = findViewById(R.id.dialog_agree_secret_protocol_tv);
        agreeAndContinue = findViewById(R.id.dialog_user_agree_continue_tv);
        // Focus starts on the accept button, so the remote's OK key accepts without any
        // navigation.
        agreeAndContinue.requestFocus();
        userProtocol.setOnClickListener(this);
        secretProtocol.setOnClickListener(this);
        agreeAndContinue.setOnClickListener(this);
        // Together with the overridden onBackPressed, this keeps the dialog open until one of the
        // listener paths runs.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == userProtocol) {
            HtmlActivity.startHtmlActivity(getContext(), CommonConstant.HtmlUrlConstant.HTML_USER_PROTOCOL + "?index=0");
        } else if (v == secretProtocol) {
            HtmlActivity.startHtmlActivity(getContext(), CommonConstant.HtmlUrlConstant.HTML_USER_PROTOCOL + "?index=1");
        } else if (v == agreeAndContinue) {
            // The flag is written before analytics starts and before the listener runs, so the
            // stored consent is already in place when the caller moves on.
            CommonSpUtil.putBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, true);
            initUMeng();
            dismiss();
            if (onClickTypeListener != null) {
                onClickTypeListener.onClickAgreeAndContinue();
            }
        }

    }

    private void initUMeng() {
        String appKey = "YOUR_UMENG_APP_KEY";
        String channel = DalsaRiaLive.getInstance().getAppChannel();
        // Registers with the application context and channel from the app singleton and the box
        // device type; this runs only from the accept path.
        UMConfigure.init(DalsaRiaLive.getInstance().getContext(), appKey, channel, UMConfigure.DEVICE_TYPE_BOX, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

    }

    public void setOnClickTypeListener(OnClickTypeListener onClickTypeListener) {
        this.onClickTypeListener = onClickTypeListener;
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press 3000 ms or more after the last recorded one, only records
        // the time and shows a toast. A press within 3000 ms calls onDialogBack and leaves the
        // dialog open. Example: presses at 10000 and 12500 ms reach the listener, while presses at
        // 10000 and 13000 ms only reset the timer. firstClickBackTime starts at 0, so the first
        // press shows the toast.
        long nowMillis = TimeUtil.getCurrentTimeMill();
        if (nowMillis - firstClickBackTime < 3000) {
            if (onClickTypeListener != null) {
                onClickTypeListener.onDialogBack();
            }
        } else {
            firstClickBackTime = nowMillis;
            ToastUtils.show(ResUtil.getString(R.string.again_press_back_live));
        }
    }

    public interface OnClickTypeListener {
        void onClickAgreeAndContinue();

        void onDialogBack();
    }
}
