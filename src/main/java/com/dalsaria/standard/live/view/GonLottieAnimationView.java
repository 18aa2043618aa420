/*
 * Lottie animation view that adds only the code and XML constructors; its behaviour all comes from
 * LottieAnimationView.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A Lottie animation (the "playing" mark of lists).
 */
public class GonLottieAnimationView extends LottieAnimationView {

    public GonLottieAnimationView(Context context) {
        super(context);
    }

    public GonLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
