/*
 * Inflates the subclass's layout and runs fixed setup hooks in lifecycle order. init runs in
 * onCreateView, initView runs in onViewCreated, and initData then initListener run in
 * onActivityCreated. Context, toast and loading-dialog calls go to a BaseViewerDelegate that init
 * creates, so they need init to have run first. Visibility hints are recorded and, once a view
 * exists, turned into onUserVisible or onUserInVisible calls that subclasses can override.
 */
package com.dalsaria.standard.live.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.standard.live.base.BaseViewerDelegate;
import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment implements IBaseView {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Root of the inflated layout; it stays null until onCreateView, and several methods use that
     * null to tell whether the view exists yet.
     */
    protected View mView;
    protected Handler mHandler;
    /**
     * Last value passed to setUserVisibleHint; it is false until the first call.
     */
    private boolean isVisibleToUser = false;

    /**
     * Created in init; every IBaseView call that reaches it before init has run would fail on a
     * null reference.
     */
    private BaseViewerDelegate viewerDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity's inflater with no parent, so the returned view is not attached here;
        // the framework adds the returned view to the container itself.
        mView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        // init runs after mView is assigned, so overrides of init can already reach the inflated
        // views.
        init(savedInstanceState);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    /**
     * Subclasses that override this must call super, or the delegate stays null and context(), the
     * toast methods and the dialog methods throw.
     */
    protected void init(Bundle savedInstanceState) {
        viewerDelegate = new BaseViewerDelegate(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even before the view exists, so isVisibleToUser() reports hints that
        // arrived early; only the callbacks are skipped.
        this.isVisibleToUser = isVisibleToUser;
        if (mView != null) { // mView = null 的情况下说明视图尚未完全初始化
            executeOnVisible(isVisibleToUser);
        }
    }

    private void executeOnVisible(boolean isVisible) {
        if (isVisible) {
            onUserVisible();
        } else {
            onUserInVisible();
        }
    }

    /**
     * Fragment 对用户可见时执行的方法
     */
    protected void onUserVisible() {
        XLog.i(TAG, getClass().getSimpleName() + " onUserVisible");
    }

    /**
     * Fragment 对用户不可见时执行的方法
     */
    protected void onUserInVisible() {
        XLog.i(TAG, getClass().getSimpleName() + " onUserInVisible");
    }

    @Override
    public Context context() {
        // Returns the delegate's context, not getContext(), so the answer depends on the activity
        // captured when init ran.
        return viewerDelegate.context();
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
        // Calls made before onCreateView are ignored instead of throwing.
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRootView() {
        if (mView != null) {
            // GONE also removes the root from layout, not only from drawing; showRootView restores
            // it.
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancelLoadingDialog() {
        viewerDelegate.cancelLoadingDialog();
    }

    /**
     * 是否需要ButterKnife注入
     */
    protected boolean isNeedButterKnife() {
        return true;
    }

    /**
     * Layout resource that onCreateView inflates as this fragment's root.
     */
    protected abstract int getLayoutId();

    protected void initView() {
    }

    /**
     * Called from onActivityCreated after initView, so views are already set up.
     */
    protected abstract void initData();

    /**
     * Runs right after initData in onActivityCreated.
     */
    protected abstract void initListener();

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }
}
