/*
 * Makes a plain GonView a member of the D-pad focus system, forwarding every PalaemonFocusView
 * call to a PalaemonFocusViewSystemDelegate built around it. The view keeps none of the focus
 * state: neighbours, listeners, the focus ratio and the focused background all go to the delegate,
 * and the two getters return what the delegate reports.
 */
package com.dalsaria.palaemon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.palaemon.delegate.PalaemonFocusViewSystemDelegate;
import com.dalsaria.palaemon.entity.FocusedBgResource;
import com.dalsaria.palaemon.interfaces.PalaemonFocusListener;
import com.dalsaria.palaemon.interfaces.PalaemonFocusView;
import com.dalsaria.palaemon.interfaces.PalaemonKeyListener;

/**
 * A GonView that takes part in palaemon's D-pad focus system.
 * The D-pad neighbours come from the pal_focus_* attributes or the setFocus* setters (see
 * PalaemonFocusViewSystemDelegate, which takes the view's key and focus listeners).
 */
public class DBView extends GonView implements PalaemonFocusView {

    /**
     * Assigned once in each constructor just after super returns, never replaced; every method
     * below goes through it.
     */
    private PalaemonFocusViewSystemDelegate mFocusDelegate;

    public DBView(Context context) {
        // No AttributeSet in code-only construction, so initAttributes is skipped and neighbours
        // come only from the setters.
        super(context);
        mFocusDelegate = new PalaemonFocusViewSystemDelegate(this);
    }

    public DBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before initAttributes, which reads the pal_focus_* values out of attrs.
        mFocusDelegate = new PalaemonFocusViewSystemDelegate(this);
        mFocusDelegate.initAttributes(context, attrs);
    }

    public DBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr reaches only the superclass; the delegate gets the same inputs as on the
        // two-argument path.
        mFocusDelegate = new PalaemonFocusViewSystemDelegate(this);
        mFocusDelegate.initAttributes(context, attrs);
    }

    @Override
    public void requestPalaemonFocus() {
        // Asks the delegate for focus instead of calling View.requestFocus here.
        mFocusDelegate.requestPalaemonFocus();
    }

    @Override
    public boolean left() {
        // Direction moves return the delegate's boolean unchanged.
        return mFocusDelegate.left();
    }

    @Override
    public boolean up() {
        return mFocusDelegate.up();
    }

    @Override
    public boolean right() {
        return mFocusDelegate.right();
    }

    @Override
    public boolean down() {
        return mFocusDelegate.down();
    }

    @Override
    public void setFocusLeftId(int leftId) {
        // Each side has an id setter and a View setter; both simply pass the value on, with
        // nothing here deciding between them when both are set.
        mFocusDelegate.setFocusLeftId(leftId);
    }

    @Override
    public void setFocusLeftView(View leftView) {
        mFocusDelegate.setFocusLeftView(leftView);
    }

    @Override
    public void setFocusRightId(int rightId) {
        mFocusDelegate.setFocusRightId(rightId);
    }

    @Override
    public void setFocusRightView(View rightView) {
        mFocusDelegate.setFocusRightView(rightView);
    }

    @Override
    public void setFocusUpId(int upId) {
        mFocusDelegate.setFocusUpId(upId);
    }

    @Override
    public void setFocusUpView(View upView) {
        mFocusDelegate.setFocusUpView(upView);
    }

    @Override
    public void setFocusDownId(int downId) {
        mFocusDelegate.setFocusDownId(downId);
    }

    @Override
    public void setFocusDownView(View downView) {
        mFocusDelegate.setFocusDownView(downView);
    }

    @Override
    public void setOnPalaemonFocusListener(PalaemonFocusListener palaemonFocusListener) {
        // Held by the delegate; the view keeps no reference to the listener.
        mFocusDelegate.setOnPalaemonFocusListener(palaemonFocusListener);
    }

    @Override
    public void setOnPalaemonKeyListener(PalaemonKeyListener keyListener) {
        mFocusDelegate.setOnPalaemonKeyListener(keyListener);
    }

    @Override
    public void setOnFocusRatio(float ratio) {
        // getOnFocusRatio reads this back from the same delegate.
        mFocusDelegate.setOnFocusRatio(ratio);
    }

    @Override
    public FocusedBgResource getOnFocusBgRes() {
        return mFocusDelegate.getOnFocusBgRes();
    }

    @Override
    public void setOnFocusBgRes(FocusedBgResource focusedBgResource) {
        mFocusDelegate.setOnFocusBgRes(focusedBgResource);
    }

    @Override
    public float getOnFocusRatio() {
        return mFocusDelegate.getOnFocusRatio();
    }
}
