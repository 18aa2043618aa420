/*
 * Gives the base screen a presenter; getPresenter may return null, and the screen then runs
 * without one.
 */
package com.dalsaria.standard.live.base.activity;

import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.base.mvp.IBaseView;

/**
 * A screen with a presenter: attached in init (before initView), detached in onDestroy.
 */
public abstract class BaseMvpActivity<P extends BasePresenter<? extends IBaseView>> extends BaseActivity {

    protected P mPresenter;

    @Override
    protected void init() {
        // super.init comes first so the viewer delegate and EventBus registration exist before the
        // presenter gets the view.
        super.init();
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    protected abstract P getPresenter();

    @Override
    protected void onDestroy() {
        // Detached before super.onDestroy, while the screen is still registered and its dialog not
        // yet cancelled.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
