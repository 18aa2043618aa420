/*
 * Forwards each PalaemonFocusViewGroup call to a BasePalaemonFocusViewGroupSystemDelegate, and
 * adds a PalaemonFocusMoveDelegate only when PalaemonManager has auto move drawing on at
 * construction; that delegate sees every key event and is released on detach. Block focus is a
 * small state machine over focusable and descendant focusability: requestFocus opens the layout to
 * its children, requestChildFocus closes it again once a child holds focus, and focusSearch
 * reopens it and every blocked ancestor of the view it finds. init must run before initAttributes,
 * because reading attributes already calls the system delegate.
 */
package com.dalsaria.palaemon.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.gonzalez.layout.GonFrameLayout;
import com.dalsaria.palaemon.R;
import com.dalsaria.palaemon.delegate.BasePalaemonFocusViewGroupSystemDelegate;
import com.dalsaria.palaemon.delegate.PalaemonFocusMoveDelegate;
import com.dalsaria.palaemon.entity.FocusedBgResource;
import com.dalsaria.palaemon.helper.PalaemonManager;
import com.dalsaria.palaemon.interfaces.PalaemonFocusListener;
import com.dalsaria.palaemon.interfaces.PalaemonFocusViewGroup;
import com.dalsaria.palaemon.interfaces.PalaemonKeyListener;

/**
 * A GonFrameLayout that passes the PalaemonFocusViewGroup calls to a focus-system delegate. With
 * block focus on, it acts as one focus target and opens to its children only once focus reaches
 * it.
 */
public class DBFrameLayout extends GonFrameLayout implements PalaemonFocusViewGroup {
    /**
     * Built in init by every constructor, so every forwarding method below can use it without a
     * null check.
     */
    BasePalaemonFocusViewGroupSystemDelegate mBasePalaemonFocusViewGroupSystemDelegate;
    /**
     * Stays null unless auto move drawing was on when this layout was built; each use checks for
     * null, so those calls do nothing otherwise.
     */
    private PalaemonFocusMoveDelegate palaemonFocusMoveDelegate;
    /**
     * Only set through setBlockFocus, so turning it on also sets focusable and
     * FOCUS_BLOCK_DESCENDANTS.
     */
    private boolean isBlockFocus = false;

    private void init() {
        mBasePalaemonFocusViewGroupSystemDelegate = new BasePalaemonFocusViewGroupSystemDelegate(this);
        // Read once per instance; changing the manager setting later does not add or remove the
        // move delegate of an existing layout.
        if (PalaemonManager.getInstance().isAutoMoveDrawing()) {
            palaemonFocusMoveDelegate = new PalaemonFocusMoveDelegate(this);
        }
    }

    /**
     * pal_focus_block falls back to the current flag, false at this point, so a layout without the
     * attribute keeps block focus off.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        //自定义属性/焦点块开关
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PalaemonView);
        try {
            // Passing false only stores the flag and leaves focusability as it is.
            setBlockFocus(a.getBoolean(R.styleable.PalaemonView_pal_focus_block, isBlockFocus));
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the attribute
            // throws.
            a.recycle();
        }
        //设置焦点系统属性
        mBasePalaemonFocusViewGroupSystemDelegate.initAttributes(context, attrs);
    }

    public DBFrameLayout(Context context) {

        super(context);
        // The code-only constructor skips initAttributes, so block focus stays off and the system
        // delegate gets no attributes.
        init();
    }

    public DBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // init comes first because initAttributes uses the system delegate that init creates.
        initAttributes(context, attrs);
    }

    public DBFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttributes(context, attrs);
    }

    public DBFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        initAttributes(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The move delegate only observes the event; its result is ignored and super alone decides
        // whether the key is consumed.
        if (palaemonFocusMoveDelegate != null) {
            palaemonFocusMoveDelegate.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // When focus arrives, the layout stops being focusable and lets children try first, so
        // super.requestFocus hands focus to a child; if no child can take it, the request fails
        // because the layout itself is no longer focusable.
        if (isBlockFocus) {
            //自身接收焦点时，放开子View获取焦点
            this.setFocusable(false);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * [启用焦点块功能]
     * <p>
     * 设置当前控件的
     * {@link #setFocusable(boolean) Focusable} = true
     * {@link #setDescendantFocusability(int) DescendantFocusability} = {@link ViewGroup#FOCUS_BLOCK_DESCENDANTS} (viewGroup阻止 mViews 获取焦点,View不变)
     * 当前viewGroup 会确认 mViews 是否获取焦点
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // super runs first so the child's focus is settled; then the layout turns back into one
        // blocked target for later searches from outside.
        super.requestChildFocus(child, focused);
        //[启用焦点块功能] 设置 Focusable = true,DescendantFocusability = FOCUS_BLOCK_DESCENDANTS
        if (isBlockFocus) {
            this.setFocusable(true);
            this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * [启用焦点块功能](FocusBlock = true)
     * <p>
     * focusSearch方法会被mViews抛出,代表mViews当前已失焦，正在把操作抛给 PredecessorView
     * 将当前viewGroup设为 {@link ViewGroup#FOCUS_AFTER_DESCENDANTS}
     * 递归设置找到的View及其父级中 DescendantFocusability 为 {@link ViewGroup#FOCUS_BLOCK_DESCENDANTS} 的改为 {@link ViewGroup#FOCUS_AFTER_DESCENDANTS}
     *
     * @param focused   {@link View} A View that currently has focus.
     * @param direction {@link View#FOCUS_DOWN} etc
     * @return The focused view
     */
    @Override
    public View focusSearch(View focused, int direction) {
        if (isBlockFocus) {
            //设置当前viewGroup为AFTER
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            View view = super.focusSearch(focused, direction);
            //递归设置父级的焦点策略为FOCUS_AFTER_DESCENDANTS
            for (View parent = view; parent != null; parent = (View) parent.getParent()) {
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    if (group.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }
                // The root's parent is not a View, so the loop stops here before the cast to View
                // in the loop header would fail.
                if (parent.getParent() == null || !(parent.getParent() instanceof View)) {
                    break;
                }
            }
            return view;
        } else {
            // With block focus off, focus search is left entirely to GonFrameLayout.
            return super.focusSearch(focused, direction);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the move delegate needs cleanup on detach; the system delegate has none here.
        if (palaemonFocusMoveDelegate != null) {
            palaemonFocusMoveDelegate.onDetachedFromWindow();
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }


    /**
     * 设置焦点回调
     *
     * @param listener 焦点回调
     */
    @Override
    public void setOnPalaemonFocusListener(PalaemonFocusListener listener) {
        mBasePalaemonFocusViewGroupSystemDelegate.setOnPalaemonFocusListener(listener);

    }


    /**
     * 请求焦点
     *
     * @see PalaemonFocusViewGroup
     */
    @Override
    public void requestPalaemonFocus() {
        mBasePalaemonFocusViewGroupSystemDelegate.requestPalaemonFocus();
    }

    /**
     * 按下左键的时候触发
     *
     * @see PalaemonFocusViewGroup
     **/
    @Override
    public boolean left() {
        return mBasePalaemonFocusViewGroupSystemDelegate.left();
    }

    @Override
    public boolean up() {
        return mBasePalaemonFocusViewGroupSystemDelegate.up();
    }

    @Override
    public boolean right() {
        return mBasePalaemonFocusViewGroupSystemDelegate.right();
    }

    @Override
    public boolean down() {
        return mBasePalaemonFocusViewGroupSystemDelegate.down();
    }

    @Override
    public void setFocusLeftId(int focusLeftId) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusLeftId(focusLeftId);
    }

    @Override
    public void setFocusLeftView(View focusLeftView) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusLeftView(focusLeftView);
    }

    @Override
    public void setFocusRightId(int focusRightId) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusRightId(focusRightId);
    }

    @Override
    public void setFocusRightView(View focusRightView) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusRightView(focusRightView);
    }

    @Override
    public void setFocusUpId(int focusUpId) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusUpId(focusUpId);
    }

    @Override
    public void setFocusUpView(View focusUpView) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusUpView(focusUpView);
    }

    @Override
    public void setFocusDownId(int focusDownId) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusDownId(focusDownId);
    }

    @Override
    public void setFocusDownView(View focusDownView) {
        mBasePalaemonFocusViewGroupSystemDelegate.setFocusDownView(focusDownView);
    }

    /**
     * 焦点发生变化的回调
     *
     * @param listener 焦点发生变化的回调
     */
    public void setOnGlobalFocusChangedListner(PalaemonFocusMoveDelegate.OnGlobalFocusChangedListener listener) {
        // Without a move delegate the listener is dropped and is never called.
        if (palaemonFocusMoveDelegate != null) {
            palaemonFocusMoveDelegate.setOnGlobalFocusChangedListener(listener);
        }
    }

    /**
     * 焦点View缩放的回调
     *
     * @param listener 焦点View缩放的回调
     */
    public void setOnFocusedViewScaleListener(PalaemonFocusMoveDelegate.OnFocusedViewScaleListener listener) {
        // Like the focus change listener, this is a silent no-op when auto move drawing was off at
        // construction.
        if (palaemonFocusMoveDelegate != null) {
            palaemonFocusMoveDelegate.setOnFocusedViewScaleListener(listener);
        }
    }


    /**
     * 焦点块开关
     * <p>
     * 实现逻辑在{@link #focusSearch(View, int)} 和 {@link #requestChildFocus(View, View)} 里面
     */
    public boolean isBlockFocus() {
        return isBlockFocus;
    }

    /**
     * 焦点块开关
     * <p>
     * 实现逻辑在{@link #focusSearch(View, int)} 和{@link #requestChildFocus(View, View)} 里面
     */
    public void setBlockFocus(boolean blockFocus) {
        // Turning block focus off does not restore focusable or descendant focusability, so a
        // layout that was blocked keeps its last focus settings.
        isBlockFocus = blockFocus;
        //在决定启用的时候才初始化焦点策略
        if (isBlockFocus) {
            this.setFocusable(true);
            this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }

    }

    /**
     * 对焦点进行放大
     *
     * @param onFocusRatio 放大比例
     */
    @Override
    public void setOnFocusRatio(float onFocusRatio) {
        // Ratio and background are kept by the system delegate, and the getters below read them
        // back from it.
        mBasePalaemonFocusViewGroupSystemDelegate.setOnFocusRatio(onFocusRatio);
    }

    @Override
    public FocusedBgResource getOnFocusBgRes() {
        return mBasePalaemonFocusViewGroupSystemDelegate.getOnFocusBgRes();

    }

    @Override
    public void setOnFocusBgRes(FocusedBgResource onFocusBgRes) {
        mBasePalaemonFocusViewGroupSystemDelegate.setOnFocusBgRes(onFocusBgRes);
    }

    @Override
    public float getOnFocusRatio() {
        return mBasePalaemonFocusViewGroupSystemDelegate.getOnFocusRatio();
    }

    /**
     * 关闭聚焦背景绘制
     */
    public void setDrawFocusedBgDisable(boolean drawFocusedBgDisable) {
        if (palaemonFocusMoveDelegate != null) {
            // Does nothing when no move delegate exists, so the focused background cannot be
            // switched off on such a layout.
            palaemonFocusMoveDelegate.setDrawFocusedBgDisable(drawFocusedBgDisable);
        }
    }

    /**
     * 关闭缩放背景
     */
    @Deprecated
    public void setScaleBgDisable(boolean drawSrcaleBgDisable) {
        if (palaemonFocusMoveDelegate != null) {
            palaemonFocusMoveDelegate.setScaleBgDisable(drawSrcaleBgDisable);
        }
    }


    public void setPalaemonKeyListener(PalaemonKeyListener palaemonKeyListener) {
        // The key listener goes to the system delegate, not to the move delegate that
        // dispatchKeyEvent calls.
        mBasePalaemonFocusViewGroupSystemDelegate.setPalaemonKeyListener(palaemonKeyListener);
    }
}
