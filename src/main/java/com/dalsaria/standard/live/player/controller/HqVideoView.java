/*
 * An abstract video view that carries up to two controller overlays, one for halfscreen and one
 * for fullscreen, and shows only the one that matches the current mode. Each playback UI state is
 * routed to a halfscreen or fullscreen hook based on that mode. setFullscreen(true) saves the
 * view's parent, child index and layout params, then stretches the view to match its parent with
 * zero margins through ScaleUtil. setFullscreen(false) puts the view back using those saved
 * values. After either switch the view requests layout, swaps overlay visibility, notifies the
 * base class, and posts a render-size reset.
 */
package com.dalsaria.standard.live.player.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.player.scale.ScaleUtil;

public abstract class HqVideoView extends BaseHqVideoView {

    /**
     * Starts from the isFullscreen styled attribute, which defaults to false. Every changeUiTo*
     * dispatcher reads it when it is called.
     */
    private boolean isFullscreen;
    /**
     * These three fields are written only when the view enters fullscreen from halfscreen, and the
     * halfscreen branch reads them to restore the view's slot.
     */
    private ViewParent originalParent;
    private ScaleUtil.LayoutParams originalParams;
    private int originalIndexOfChild;
    /**
     * Each overlay stays null when its layout attribute is missing or 0, so every use is
     * null-guarded.
     */
    private View halfscreenLayout, fullscreenLayout;

    public HqVideoView(Context context) {
        this(context, null);
    }

    public HqVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HqVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HqVideoView);
        // A resource id of 0 means the attribute was not given, and the constructor skips
        // inflating that overlay.
        int halfscreenLayoutRes = a.getResourceId(R.styleable.HqVideoView_halfscreen_layout_id, 0);
        int fullscreenLayoutRes = a.getResourceId(R.styleable.HqVideoView_fullscreen_layout_id, 0);
        isFullscreen = a.getBoolean(R.styleable.HqVideoView_isFullscreen, false);
        // Both resource ids and the flag are read before recycle, because the TypedArray must not
        // be used after it is recycled.
        a.recycle();
        if (halfscreenLayoutRes != 0) {
            halfscreenLayout = inflate(getContext(), halfscreenLayoutRes, null);
            addView(halfscreenLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (fullscreenLayoutRes != 0) {
            fullscreenLayout = inflate(getContext(), fullscreenLayoutRes, null);
            // Both overlays fill the view. The fullscreen one is added second, so it sits above
            // the halfscreen one in child order.
            addView(fullscreenLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // init runs only after the overlays are added, so its visibility pass can hide the overlay
        // that does not match the starting mode.
        init();
    }

    @Override
    public void init() {
        super.init();
        setControllerLayoutVisibility();
    }

    public final boolean isFullscreen() {
        return isFullscreen;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        //检测自身是否是ILayoutAttachDetach的实例
        if (!ScaleUtil.isInstanceOfILayoutAttachDetach(this)) {
            // On this path neither isFullscreen nor the overlays change.
            return;
        }
        // Calling setFullscreen(true) twice finds wasFullscreen true and a saved parent on the
        // second call. The saved halfscreen slot is then kept and not overwritten with the
        // fullscreen position.
        boolean wasFullscreen = isFullscreen;
        isFullscreen = fullscreen;
        if (isFullscreen) {//全屏
            // Parent, child index and params are captured when switching from halfscreen to
            // fullscreen so the else branch can put the view back into the same slot. The cast
            // requires the parent to be a ViewGroup.
            if (!wasFullscreen || originalParent == null) {
                originalParent = getParent();
                originalIndexOfChild = ((ViewGroup) originalParent).indexOfChild(this);
                //保存自身状态
                originalParams = ScaleUtil.convertLayoutParams(this);
            }
            ScaleUtil.bringToFront(this);
            ScaleUtil.LayoutParams params = new ScaleUtil.LayoutParams();//属性对应着parent
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            params.marginLeft = 0;
            params.marginTop = 0;
            params.marginRight = 0;
            params.marginBottom = 0;
            ScaleUtil.setLayoutParams(this, params);
        } else {//半屏
            // This uses the values captured the last time the view entered fullscreen.
            ScaleUtil.sendToBack(this, originalParent, originalIndexOfChild, originalParams);
        }
        // Visibility is updated after isFullscreen is assigned, so the overlays reflect the new
        // mode before the base class is notified.
        requestLayout();
        setControllerLayoutVisibility();
        super.setFullscreen(fullscreen);
        // The resize is deferred with post, so it reads the measured size later than this call and
        // not the size from before the switch.
        post(() -> resetRenderViewSize(getMeasuredWidth(), getMeasuredHeight()));
    }

    /**
     * At most one overlay is VISIBLE. The other is GONE, so it takes no layout space.
     */
    protected void setControllerLayoutVisibility() {
        if (halfscreenLayout != null) {
            halfscreenLayout.setVisibility(isFullscreen ? GONE : VISIBLE);
        }
        if (fullscreenLayout != null) {
            fullscreenLayout.setVisibility(isFullscreen ? VISIBLE : GONE);
        }
    }

    @Override
    protected final void changeUiToPlayingClear() {
        if (isFullscreen) {
            changeUiToFullscreenPlayingClear();
        } else {
            changeUiToHalfScreenPlayingClear();
        }
    }

    @Override
    protected final void changeUiToPlayingShow() {
        if (isFullscreen) {
            changeUiToFullscreenPlayingShow();
        } else {
            changeUiToHalfScreenPlayingShow();
        }
    }

    @Override
    protected final void changeUiToPreparing() {
        if (isFullscreen) {
            changeUiToFullscreenPreparing();
        } else {
            changeUiToHalfScreenPreparing();
        }
    }

    /**
     * Unlike the other dispatchers, this one is not final, so a subclass may replace the
     * prepared-state routing.
     */
    @Override
    protected void changeUiToPrepared() {
        if (isFullscreen) {
            changeUiToFullscreenPrepared();
        } else {
            changeUiToHalfScreenPrepared();
        }
    }

    @Override
    protected final void changeUiToSeekingClear() {
        if (isFullscreen) {
            changeUiToFullscreenSeekingClear();
        } else {
            changeUiToHalfScreenSeekingClear();
        }
    }

    @Override
    protected final void changeUiToSeekingShow() {
        if (isFullscreen) {
            changeUiToFullscreenSeekingShow();
        } else {
            changeUiToHalfScreenSeekingShow();
        }
    }

    @Override
    protected final void changeUiToPaused() {
        if (isFullscreen) {
            changeUiToFullscreenPaused();
        } else {
            changeUiToHalfScreenPaused();
        }
    }

    /**
     * Subclasses implement fourteen hooks, one for each of seven states in each of the two modes.
     */
    protected abstract void changeUiToHalfScreenPlayingClear();

    protected abstract void changeUiToHalfScreenPlayingShow();

    protected abstract void changeUiToHalfScreenPreparing();

    protected abstract void changeUiToHalfScreenPrepared();

    protected abstract void changeUiToHalfScreenSeekingClear();

    protected abstract void changeUiToHalfScreenSeekingShow();

    protected abstract void changeUiToHalfScreenPaused();

    protected abstract void changeUiToFullscreenPlayingClear();

    protected abstract void changeUiToFullscreenPlayingShow();

    protected abstract void changeUiToFullscreenPreparing();

    protected abstract void changeUiToFullscreenPrepared();

    protected abstract void changeUiToFullscreenSeekingClear();

    protected abstract void changeUiToFullscreenSeekingShow();

    protected abstract void changeUiToFullscreenPaused();

}
