/*
 * Implements IBaseView by forwarding toasts and the loading dialog to a BaseViewerDelegate made in
 * init, and shows or hides the whole decor view for showRootView and hideRootView. Subclasses
 * overriding init must call super, since the delegate and the EventBus registration are made there
 * and the network handler, toasts and onDestroy rely on them. An optional FnKeyCallback sees F1 to
 * F12 before normal dispatch.
 */
package com.dalsaria.standard.live.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalsaria.standard.live.base.BaseViewerDelegate;
import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.standard.live.broadcast.ReceiverHelp;
import com.dalsaria.standard.live.event.play.SingleOutLoginEvent;
import com.dalsaria.standard.live.view.player.NetWorkErrorView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: inflates getLayoutId(), runs init, initView, initData, initListener in that
 * order, registers the screen's EventBus subscribers for its lifetime, and shows a NetWorkErrorView
 * while the network is down (onNetWorkConnected / onNetWorkDisconnected hooks).
 */
public abstract class BaseActivity extends RxAppCompatActivity implements IBaseView {

    /**
     * Created with the activity, so it posts to the looper of the thread that built it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Non-null only while the error overlay is attached to the decor view.
     */
    protected NetWorkErrorView netWorkErrorView;
    private BaseViewerDelegate viewerDelegate;
    private FnKeyCallback fnKeyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is inflated first so the later steps can find their views; init runs before
        // initView so the delegate and EventBus registration exist by then.
        setContentView(getLayoutId());
        init();
        initView();
        initData();
        initListener();
        initEvent();
    }

    /**
     * Subscriptions to the app's buses, made once the screen is set up.
     */
    protected void initEvent() {
    }

    /**
     * The user was logged out elsewhere; the player screen handles it.
     */
    public void onSingleOutLogin(SingleOutLoginEvent singleOutLoginEvent) {
    }

    protected void init() {
        viewerDelegate = new BaseViewerDelegate(this);
        // EventBus throws if one subscriber registers twice, so the check guards repeated init
        // calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * The network came back (also called once at start when it is up).
     */
    protected void onNetWorkConnected() {
    }

    /**
     * The network went away.
     */
    protected void onNetWorkDisconnected() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkStateChange(ReceiverHelp.NetWorkStateEvent event) {
        // Events can still arrive while the screen is finishing; touching the window then is
        // skipped.
        if (isFinishing()) {
            return;
        }
        if (event.isConnect()) {
            // Removing the overlay and clearing the field lets the next disconnect build a fresh
            // one; onNetWorkConnected runs on every connected event, even with no overlay to
            // remove.
            if (netWorkErrorView != null) {
                ((ViewGroup) getWindow().getDecorView()).removeView(netWorkErrorView);
                netWorkErrorView = null;
            }
            onNetWorkConnected();
        } else {
            // Added only once however many disconnect events arrive, filling the decor view.
            if (netWorkErrorView == null) {
                netWorkErrorView = new NetWorkErrorView(this);
                ((ViewGroup) getWindow().getDecorView()).addView(netWorkErrorView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            onNetWorkDisconnected();
        }
    }

    public void setFnKeyCallback(FnKeyCallback fnKeyCallback) {
        this.fnKeyCallback = fnKeyCallback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key codes F1 to F12 reach the callback, both down and up events; a false return
        // lets the key go on to normal dispatch.
        if (fnKeyCallback != null && event.getKeyCode() >= KeyEvent.KEYCODE_F1
                && event.getKeyCode() <= KeyEvent.KEYCODE_F12 && fnKeyCallback.dispatchFnKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed here so it does not outlive the window.
        EventBus.getDefault().unregister(this);
        cancelLoadingDialog();
    }

    @Override
    public android.content.Context context() {
        return this;
    }

    @Override
    public void showToast(String s) {
        viewerDelegate.showToast(s);
    }

    @Override
    public void showToast(int strId) {
        viewerDelegate.showToast(strId);
    }

    @Override
    public void showLoadingDialog() {
        viewerDelegate.showLoadingDialog("");
    }

    @Override
    public void showLoadingDialog(int msg) {
        viewerDelegate.showLoadingDialog(msg);
    }

    @Override
    public void showRootView() {
        // Affects the whole decor view, including any error overlay added to it.
        getWindow().getDecorView().setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideRootView() {
        getWindow().getDecorView().setVisibility(android.view.View.GONE);
    }

    @Override
    public void cancelLoadingDialog() {
        // viewerDelegate is made in init, so the null check covers a destroy before it exists.
        if (viewerDelegate != null) {
            viewerDelegate.cancelLoadingDialog();
        }
    }

    /**
     * Gets the function keys (F1..F12) before the screen does; true consumes the key.
     */
    public abstract static class FnKeyCallback {
        protected final Activity activity;

        public FnKeyCallback(Activity activity) {
            this.activity = activity;
        }

        public abstract boolean dispatchFnKeyEvent(KeyEvent event);
    }
}
