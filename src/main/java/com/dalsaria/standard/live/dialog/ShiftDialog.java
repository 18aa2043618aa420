/*
 * Shows a dialog with a title naming a province, a fixed detail text, a QR code of a URL, and an
 * exit button. Clicking the button dismisses the dialog and then calls the listener's exitApp.
 * Pressing Back calls exitApp but leaves the dialog open. setIpShiftInfo fills the views through
 * View.post and then calls statusSearch, so a listener set after that call misses that
 * statusSearch.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.view.DBButton;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.xlog.XLog;

public class ShiftDialog extends Dialog implements View.OnFocusChangeListener, View.OnClickListener {

    private DBButton shiftExitApp;
    private GonImageView shiftQrcodeImg;
    private GonTextView shiftErrorTitle;
    private GonTextView shiftErrorDetail;
    /**
     * Optional callback; every use is null-checked, so with no listener, exit and Back only
     * dismiss or swallow the key.
     */
    private ShiftListener mListener;

    public ShiftDialog(Context context) {
        super(context, R.style.FadeInAndOutAnimation);
        setContentView(R.layout.dialog_shift_layout);
        initView();
        initListener();
    }

    private void initView() {
        shiftErrorTitle = (GonTextView) findViewById(R.id.shift_error_title);
        shiftErrorDetail = (GonTextView) findViewById(R.id.shift_error_detail);
        // Adds 3dp of extra spacing and a 1.1 line-height multiplier to the multi-line detail
        // text.
        shiftErrorDetail.setLineSpacing(ResUtil.dip2px(3.0f), 1.1f);
        shiftExitApp = (DBButton) findViewById(R.id.shift_exit_app);
        shiftQrcodeImg = (GonImageView) findViewById(R.id.shift_qrcode_img);
    }

    private void initListener() {
        shiftExitApp.setOnFocusChangeListener(this);
        shiftExitApp.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Scales the focused button to 110% and back to 100% on focus loss; the same animation is
        // used in ShiftExitAppDialog.
        ViewCompat.animate(view).scaleX(hasFocus ? 1.1f : 1f).scaleY(hasFocus ? 1.1f : 1f).translationZ(1).start();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the dialog is already closing when exitApp runs.
        if (v.getId() == R.id.shift_exit_app) {//退出APP
            dismiss();
            if (mListener != null) {
                mListener.exitApp();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consumes only the key-down of Back, returning true even with no listener, so Back on
            // its own never dismisses this dialog; other keys go to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//处理拦截返回键事件
                if (mListener != null) {
                    mListener.exitApp();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setIpShiftInfo(IpShiftInfo ipShiftInfo) {
        // The province is wrapped in a coloured font tag and put into the resource's format slot,
        // then shown through Html.fromHtml; a null province prints as "null".
        String title = String.format(getContext().getString(R.string.ip_shift_error_title), "<font color=\"#23ADFF\">" + ipShiftInfo.getProvince() + "</font>");
        String detail = getContext().getString(R.string.ip_shift_open_city_dest);

        StringBuilder qrCodeUrl = new StringBuilder();
        qrCodeUrl.append(ipShiftInfo.getLocateUrl());
        XLog.e("ipShiftInfo", "qrCodeUrl : " + qrCodeUrl.toString());
        shiftErrorTitle.post(() -> {
            shiftErrorTitle.setText(Html.fromHtml(title));
        });
        shiftErrorDetail.post(() -> {
            shiftErrorDetail.setText(detail);
        });
        // Runs from the view's message queue, not at call time, so the QR bitmap is sized to the
        // view's measured width and height rather than to zeros read before layout.
        shiftQrcodeImg.post(() -> {
            Bitmap qrBitmap = QRCodeUtil.createQrBlackBitmap(qrCodeUrl.toString(), shiftQrcodeImg.getMeasuredWidth(), shiftQrcodeImg.getMeasuredHeight());
            shiftQrcodeImg.setImageBitmap(qrBitmap);
        });

        // Runs straight away, before the posted view updates have run.
        if (mListener != null) {
            mListener.statusSearch();
        }
    }

    public void setShiftListener(ShiftListener shiftListener) {
        this.mListener = shiftListener;
    }

    public interface ShiftListener {
        void exitApp();

        void statusSearch();
    }
}
