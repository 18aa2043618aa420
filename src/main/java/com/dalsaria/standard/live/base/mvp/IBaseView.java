/*
 * Gives a presenter its screen's Context and lets it drive the screen's feedback: toasts, a
 * loading dialog, and whether the root view shows.
 */
package com.dalsaria.standard.live.base.mvp;

import android.content.Context;

/**
 * What every screen offers its presenter.
 */
public interface IBaseView {
    Context context();

    void showToast(String s);

    void showToast(int strId);

    void showLoadingDialog();

    void showLoadingDialog(int msg);

    void showRootView();

    void hideRootView();

    void cancelLoadingDialog();
}
