package com.dalsaria.palaemon.interfaces;

import android.view.View;

import com.dalsaria.palaemon.entity.FocusedBgResource;

/**
 * A view with D-pad neighbours: left()/up()/right()/down() move focus to the neighbour set by id
 * or by view and return true if they did. The key listener sees keys first.
 */
public interface PalaemonFocusView extends PalaemonScaleView {

    void requestPalaemonFocus();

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

    void setOnPalaemonFocusListener(PalaemonFocusListener palaemonFocusListener);

    void setOnFocusRatio(float ratio);

    void setOnFocusBgRes(FocusedBgResource focusedBgResource);

    void setOnPalaemonKeyListener(PalaemonKeyListener keyListener);
}
