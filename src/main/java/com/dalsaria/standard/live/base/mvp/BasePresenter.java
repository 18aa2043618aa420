/*
 * Holds a view and a context between attachView and detachView. attachView also keeps the view as
 * a BaseFragment when it is one, then calls the init hook. getLifeCycle binds Rx streams to the
 * attached context, which must be an RxAppCompatActivity.
 */
package com.dalsaria.standard.live.base.mvp;

import android.content.Context;

import com.dalsaria.standard.live.base.fragment.BaseFragment;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BasePresenter<V extends IBaseView>{
    public V mView;
    public Context context;
    protected BaseFragment fragment;

    public BasePresenter() {
    }

    public <T extends IBaseView> void attachView(Context context, T mView) {
        this.context = context;
        // Unchecked cast; a view of the wrong type only fails later, when it is used as V.
        this.mView = (V) mView;
        if (mView instanceof BaseFragment){
            this.fragment = (BaseFragment) mView;
        }
        // init runs after context, view and fragment are set, so overrides can use all three.
        init();
    }

    public void init(){}

    public void detachView() {
        // Only the view is cleared; context and fragment keep their references.
        this.mView = null;
    }

    public LifecycleTransformer<Object> getLifeCycle() {
        // Throws ClassCastException if the context given to attachView is not an
        // RxAppCompatActivity, and NullPointerException before any attach.
        return ((RxAppCompatActivity) context).bindToLifecycle();
    }
}
