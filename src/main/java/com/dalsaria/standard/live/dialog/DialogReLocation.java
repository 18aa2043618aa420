package com.dalsaria.standard.live.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.TimeUtil;

/**
 * The live SDK said the box is out of its area ("0202"): shows the relocation QR code and the
 * prompt; back leaves the player. The relocation push clears or records the drift time kept with
 * the cached area check.
 */
public class DialogReLocation extends BaseDialog {

    private OnBackListener onBackListener;

    public DialogReLocation(Context context, String qrCodeUrl, String prompt) {
        super(context);
        setTitle(prompt);
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            addQrCode(QRCodeUtil.createQrBlackBitmap(qrCodeUrl, 300, 300));
        }
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (onBackListener != null) {
                onBackListener.onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The new location is allowed: the cached check no longer counts a drift.
     */
    public void clearIpShiftTimeSP() {
        updateIpShiftTime(0);
    }

    /**
     * Still out of the area: the cached check records the drift now.
     */
    public void writeIpShiftTimeToSp() {
        updateIpShiftTime(TimeUtil.getCurrentTimeMill());
    }

    private void updateIpShiftTime(long time) {
        String json = CommonSpUtil.getString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
        IpShiftBean ipShiftBean = TextUtils.isEmpty(json) ? null : FastJsonUtil.getInstance().fromJson(json, IpShiftBean.class);
        if (ipShiftBean == null) {
            ipShiftBean = new IpShiftBean();
        }
        ipShiftBean.setIpShiftTime(time);
        CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
    }

    public interface OnBackListener {
        void onBack();
    }
}
