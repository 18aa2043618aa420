/*
 * Toast and loading-dialog helper that activities forward their IBaseView calls to; it owns one
 * ProgressDialog reused across calls.
 */
package com.dalsaria.standard.live.base;

import android.app.ProgressDialog;
import android.content.Context;

import com.dalsaria.standard.live.util.ToastUtils;

/**
 * The view-contract calls shared by activities and fragments: toasts and a loading dialog.
 */
public class BaseViewerDelegate {

    private final Context context;
    private ProgressDialog loadingDialog;

    public BaseViewerDelegate(Context context) {
        this.context = context;
    }

    public Context context() {
        return context;
    }

    public void showToast(String s) {
        ToastUtils.show(s);
    }

    public void showToast(int strId) {
        ToastUtils.show(strId);
    }

    public void showLoadingDialog(int msg) {
        showLoadingDialog(context.getString(msg));
    }

    public void showLoadingDialog(String msg) {
        // Built lazily once and reused; cancelable, so the back key can dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setCancelable(true);
        }
        // The message is set before the show check, so a call while already showing only updates
        // the text.
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void cancelLoadingDialog() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
