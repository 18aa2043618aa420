/*
 * Creates the fragment's main presenter from getPresenter during init and attaches it to this
 * fragment and its activity. Further presenters can be attached through addToPresenters. All
 * registered presenters are detached and forgotten when the view is destroyed.
 */
package com.dalsaria.standard.live.base.fragment;

import android.os.Bundle;
import android.util.ArraySet;

import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.base.mvp.IBaseView;

public abstract class BaseMvpFragment<P extends BasePresenter<? extends IBaseView>> extends BaseFragment {

    protected P mPresenter;
    /**
     * A set, so adding the same presenter twice keeps one entry and detaches it once; 4 is only
     * the starting capacity.
     */
    private ArraySet<BasePresenter> mPresenters = new ArraySet<>(4);

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mPresenter = getPresenter();
        // getPresenter may return null for a fragment that has no main presenter; nothing is
        // attached then.
        if (mPresenter != null) {
            addToPresenters(mPresenter);
        }
    }

    @Override
    public void onDestroyView() {
        for (BasePresenter presenter : mPresenters) {
            presenter.detachView();
        }
        // Clearing means a recreated view starts with an empty set, and init fills it again.
        mPresenters.clear();
        super.onDestroyView();
    }

    protected abstract P getPresenter();

    protected <T extends BasePresenter> void addToPresenters(T p) {
        // Attaches before storing, so the presenter's init hook has already run by the time it is
        // in the set.
        p.attachView(getActivity(), this);
        mPresenters.add(p);
    }

}
