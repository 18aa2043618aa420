/*
 * Asks the user to confirm leaving the app and shows an exit QR image and tip text from the stored
 * config, plus a generated QR code on TV home builds. Cancel only dismisses, and OK calls the exit
 * listener and then dismisses. A ten-second idle timer, posted on the OK button, closes the
 * dialog. Showing the dialog starts the timer, each key event while it is showing restarts it, and
 * dismissing or detaching removes it. Buttons scale up to 1.1 while focused.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.view.DBButton;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;

public class ExitDialog extends Dialog
        implements View.OnClickListener, View.OnFocusChangeListener {
  /**
   * Idle timeout in milliseconds: 1000 * 10 = 10000, so ten seconds with no key input closes the
   * dialog.
   */
  private static final int NO_OPERATE_DISMISS_TIME = 1000 * 10;

  private DialogExitListener dialogExitListener;

  private DBButton btnCancel, btnOk;
  private GonTextView tvTitle;
  private GonImageView ivQrCode;
  private GonImageView ivQrTvHome;
  private FrameLayout flQRHomeRoot;

  /**
   * Posted to and removed from btnOk's queue; the same instance is used in both places, so
   * removeCallbacks finds it.
   */
  Runnable delayDismiss = () -> ExitDialog.this.dismiss();

  public ExitDialog(Context context) {
    super(context, R.style.DialogBase);
    setContentView(R.layout.dialog_exit_db_layout);
    setCanceledOnTouchOutside(true);
    getWindow().setDimAmount(0.8f);
    initView();
    initListener();
    setExitQrCodeContent();
  }

  public void setDialogExitListener(DialogExitListener listener) {
    this.dialogExitListener = listener;
  }

  private void initView() {
    tvTitle = findViewById(R.id.tv_title);
    ivQrCode = findViewById(R.id.iv_qr_code);
    btnCancel = findViewById(R.id.btn_cancel);
    btnOk = findViewById(R.id.btn_ok);
    ivQrTvHome = findViewById(R.id.iv_qr_tv_home);
    flQRHomeRoot = findViewById(R.id.fl_qr_home_root);
  }

  private void initListener() {
    btnCancel.setOnClickListener(this);
    btnOk.setOnClickListener(this);
    btnCancel.setOnFocusChangeListener(this);
    btnOk.setOnFocusChangeListener(this);
  }

  /**
   * With no config bean, only the basic exit text is set and the QR views keep their layout
   * defaults. On TV home, the home QR frame is shown only when the stored flag is true, the stored
   * quit URL is non-empty and a bitmap scaled from 1110 by 500 is produced; otherwise the frame is
   * left as it is. On other builds the frame is hidden. An empty tips string clears the title.
   */
  public void setExitQrCodeContent() {
    CommonConfigBean config = CommonSpUtil.getConfigBean();
    if (config != null) {
      if (BranchAreaManager.isTVHome()) {
        if (CommonSpUtil.getBoolean(CommonSpUtil.SpKey.QUIT_URL_NOT_NULL, false)
                && !TextUtils.isEmpty(CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_URL, ""))) {
          Bitmap bitmap = QRCodeUtil.createQrBlackBitmap(CommonSpUtil.getString(CommonSpUtil.SpKey.QUIT_URL, ""),
                  GonScreenAdapter.getInstance().scaleX(1110), GonScreenAdapter.getInstance().scaleY(500));
          if (null != bitmap) {
            ivQrTvHome.setImageBitmap(bitmap);
            flQRHomeRoot.setVisibility(View.VISIBLE);
          }
        }
      } else {
        flQRHomeRoot.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(config.getExitQrcode())) {
        LoadImageProxy.loadImageByDefault(getContext(),
                config.getExitQrcode(), R.drawable.exit_place_holder, ivQrCode);
      }

      if (!TextUtils.isEmpty(config.getExitQrcodeTips())) {
        tvTitle.setText(config.getExitQrcodeTips());
      } else {
        tvTitle.setText("");
      }
    } else {
      tvTitle.setText(ResUtil.getString(R.string.exit_basic));
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btn_cancel) {
      dismiss();
    } else if (id == R.id.btn_ok) {
      // Both the exit call and the dismiss depend on a listener; with none set, OK has no effect.
      if (dialogExitListener != null) {
        dialogExitListener.exit();
        dismiss();
      }
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Any key, including the one that presses a button, resets the idle timer, so the dialog
    // closes only after ten seconds with no key input.
    if (isShowing()) {
      startDelayDismiss();
    }
    return super.dispatchKeyEvent(event);
  }

  public void startDelayDismiss() {
    // Removing the old runnable first keeps at most one dismiss pending, so repeated key presses
    // push the timeout back instead of stacking runnables.
    removeDelayDismissRunnable();
    btnOk.postDelayed(delayDismiss, NO_OPERATE_DISMISS_TIME);
  }

  public void removeDelayDismissRunnable() {
    if (delayDismiss != null) {
      btnOk.removeCallbacks(delayDismiss);
    }
  }

  @Override
  public void show() {
    super.show();
    startDelayDismiss();
  }

  @Override
  public void dismiss() {
    // Clears the pending runnable before the base dismiss, so the timer cannot fire on a closed
    // dialog.
    removeDelayDismissRunnable();
    super.dismiss();
  }

  @Override
  public void onDetachedFromWindow() {
    removeDelayDismissRunnable();
    super.onDetachedFromWindow();
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Gaining focus scales to 1.1 and losing it scales back to 1; translationZ is set to 1 in both
    // cases.
    ViewCompat.animate(v)
            .scaleX(hasFocus ? 1.1f : 1f)
            .scaleY(hasFocus ? 1.1f : 1f)
            .translationZ(1)
            .start();
  }

  public interface DialogExitListener {
    void exit();
  }
}
