package com.dalsaria.palaemon.delegate;

import android.view.View;

import com.dalsaria.palaemon.interfaces.PalaemonFocusViewGroup;
import com.dalsaria.palaemon.interfaces.PalaemonKeyListener;

/**
 * The focus-system delegate of a layout: the same D-pad handling as a single view (the layout
 * itself listens for keys while it holds focus).
 */
public class BasePalaemonFocusViewGroupSystemDelegate extends PalaemonFocusViewSystemDelegate implements PalaemonFocusViewGroup {

    public BasePalaemonFocusViewGroupSystemDelegate(View view) {
        super(view);
    }

    public void setPalaemonKeyListener(PalaemonKeyListener palaemonKeyListener) {
        setOnPalaemonKeyListener(palaemonKeyListener);
    }
}
