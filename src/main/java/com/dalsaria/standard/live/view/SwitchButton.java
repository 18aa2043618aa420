/*
 * Switch that keeps a checked flag and exposes it as the checked drawable state, so a state-list
 * background can draw on and off. setChecked stores the flag and asks for the state to be rebuilt.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off switch of the settings page, drawn by its back drawable's checked state.
 */
public class SwitchButton extends XView {

    private boolean checked;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Without this call the drawable would keep its old state until something else refreshed
        // it.
        refreshDrawableState();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, new int[]{android.R.attr.state_checked});
        }
        return state;
    }
}
