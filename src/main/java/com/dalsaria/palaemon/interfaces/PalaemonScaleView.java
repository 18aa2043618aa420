package com.dalsaria.palaemon.interfaces;

import com.dalsaria.palaemon.entity.FocusedBgResource;

/**
 * A view that tells the focus frame how much it grows on focus and which frame it wants.
 */
public interface PalaemonScaleView {

    float getOnFocusRatio();

    FocusedBgResource getOnFocusBgRes();
}
