package com.dalsaria.palaemon.interfaces;

import android.view.View;

import com.dalsaria.palaemon.delegate.PalaemonFocusRecyclerViewSystemDelegate;

/**
 * A grid whose edge keys go to an edge listener and then to the neighbours set by id or view.
 */
public interface PalaemonFocusRecyclerView {

    boolean left();

    boolean up();

    boolean right();

    boolean down();

    void setFocusLeftId(int leftId);

    void setFocusLeftView(View leftView);

    void setFocusRightId(int rightId);

    void setFocusRightView(View rightView);

    void setFocusUpId(int upId);

    void setFocusUpView(View upView);

    void setFocusDownId(int downId);

    void setFocusDownView(View downView);

    void setOnRecyclerViewPalaomenListener(PalaemonFocusRecyclerViewSystemDelegate.OnPalaemonFocusRecyclerViewSystemDelegateListener listener);
}
