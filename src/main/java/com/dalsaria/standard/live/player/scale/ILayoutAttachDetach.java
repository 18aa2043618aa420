package com.dalsaria.standard.live.player.scale;

import android.view.View;
import android.view.ViewGroup;

/**
 * A container that lets ScaleUtil move a child without a full remove/add (ViewGroup's protected
 * detach/attach made public).
 */
public interface ILayoutAttachDetach {
    void detachViewFromParent(int index);

    void attachViewToParent(View child, int index, ViewGroup.LayoutParams params);
}
