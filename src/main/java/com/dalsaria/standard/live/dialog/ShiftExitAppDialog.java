/*
 * Shows a fixed-size dialog with one focused button, and any dismissal clears two stored
 * preference values and exits the app through ActivityManager. Clicking the button dismisses and
 * calls exitApp directly, and the dismissal then calls it again through onDismiss. Dismissing in
 * any other way still reaches exitApp through the dismiss listener.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.WindowManager;

import com.dalsaria.palaemon.view.DBButton;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.ActivityManager;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ResUtil;

public class ShiftExitAppDialog extends Dialog implements View.OnFocusChangeListener, DialogInterface.OnDismissListener {

    private DBButton exitBt;

    public ShiftExitAppDialog(Context context) {
        super(context, R.style.DialogBase);
        setLayoutParams();
        setContentView(R.layout.dialog_shift_exit_app_layout);
        initView();
        initListener();
    }

    /**
     * Sets the window to 790 by 380, converted through ResUtil, before the content view is set.
     */
    private void setLayoutParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ResUtil.px2GonX(790);
        params.height = ResUtil.px2GonY(380);
        getWindow().setAttributes(params);
    }

    private void initView() {
        exitBt = (DBButton) findViewById(R.id.shift_exit_app_button);
    }

    private void initListener() {
        exitBt.setOnFocusChangeListener(this);
        exitBt.setOnClickListener(v -> {
            dismiss();
            exitApp();
        });
        setOnDismissListener(this);
        // Gives the button focus at once, which also starts its 110% scale animation.
        exitBt.requestFocus();
    }

    private void exitApp() {
        // Writes empty strings instead of removing the keys, so later reads find an empty value.
        CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
        CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, "");
        ActivityManager.getInstance().exitApp();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ViewCompat.animate(view).scaleX(hasFocus ? 1.1f : 1f).scaleY(hasFocus ? 1.1f : 1f).translationZ(1).start();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        exitApp();
    }
}
