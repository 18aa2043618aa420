/*
 * Attaches D-pad focus handling to one view: the constructor installs a key listener and a
 * focus-change listener on it and finds the hosting activity's decor view. Each key-down drops
 * presses that come too soon after the last accepted one and offers the key to the custom key
 * listener. For the four D-pad keys it then falls back to left, up, right or down. Those methods
 * move focus to a target found by id in the decor view or, failing that, to a directly set view,
 * after lifting FOCUS_BLOCK_DESCENDANTS on the target's ancestors. The ratio and focused
 * background resource are only stored here for callers to read.
 */
package com.dalsaria.palaemon.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.palaemon.R;
import com.dalsaria.palaemon.entity.FocusedBgResource;
import com.dalsaria.palaemon.interfaces.PalaemonFocusListener;
import com.dalsaria.palaemon.interfaces.PalaemonFocusView;
import com.dalsaria.palaemon.interfaces.PalaemonKeyListener;

public class PalaemonFocusViewSystemDelegate implements PalaemonFocusView {

    private PalaemonKeyListener mPalaemonKeyListener;
    private PalaemonFocusListener mPalaemonFocusListener;

    private View mLeftView;

    /**
     * -1 means no id target for that direction; initAttributes and the setFocus*Id setters replace
     * it.
     */
    private int mLeftViewId = -1;

    private View mUpView;

    private int mUpViewId = -1;

    private View mRightView;

    private int mRightViewId = -1;

    private View mDownView;

    private int mDownViewId = -1;

    /**
     * Stored and returned through getOnFocusRatio; nothing in this class applies it.
     */
    private float mRatio = 1.0F;

    private View mRootView;
    private FocusedBgResource focusedBgResource;

    private View mView;

    /**
     * Minimum gap in milliseconds between accepted key-down events; the default 0 turns throttling
     * off.
     */
    private int interactKeyDuration;

    public PalaemonFocusViewSystemDelegate(View view) {
        mView = view;
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled; key-up events fall through to false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    long nowTime = System.currentTimeMillis();
                    // The throttle covers every key, not just the D-pad. With a 300 ms gap,
                    // presses at 1000 and 1350 pass, while one at 1200 is consumed with true and
                    // does not move lastDownTime.
                    if (nowTime - lastDownTime < interactKeyDuration) {
                        return true;
                    } else {
                        lastDownTime = nowTime;
                    }
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_LEFT://左
                            // The custom listener goes first; the built-in move runs only if it
                            // declines.
                            if (((mPalaemonKeyListener != null) && mPalaemonKeyListener.onPalaemonKeyListener(v, KeyEvent.KEYCODE_DPAD_LEFT, event)) || left()) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:// 右
                            return ((mPalaemonKeyListener != null) && mPalaemonKeyListener.onPalaemonKeyListener(v, KeyEvent.KEYCODE_DPAD_RIGHT, event)) || right();
                        case KeyEvent.KEYCODE_DPAD_UP:// 上
                            if (((mPalaemonKeyListener != null) && mPalaemonKeyListener.onPalaemonKeyListener(v, KeyEvent.KEYCODE_DPAD_UP, event)) || up()) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return ((mPalaemonKeyListener != null) && mPalaemonKeyListener.onPalaemonKeyListener(v, KeyEvent.KEYCODE_DPAD_DOWN, event)) || down();
                        default:
                            // Other keys go only to the custom listener and stay unhandled when
                            // none is set.
                            if (null != mPalaemonKeyListener) {
                                return mPalaemonKeyListener.onPalaemonKeyListener(v, event.getKeyCode(), event);
                            }
                            break;
                    }

                }
                // False lets the key continue to the view's own handling and the default focus
                // search.
                return false;
            }

        });
        // Forwards focus changes to the custom focus listener when one is set.
        mView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mPalaemonFocusListener != null) {
                    mPalaemonFocusListener.onPalaemonFocusListener(v, hasFocus);
                }

            }
        });
        // mRootView stays null when the context chain holds no Activity; id targets then never
        // resolve and only directly set views are used.
        Activity activity = getActivityFromView(view);
        if (activity instanceof Activity)
            mRootView = activity.getWindow().getDecorView();
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        // The current field values act as defaults, so absent attributes keep -1 and 1.0.
        // pal_focus_dimen_ratio is read last and wins when both ratio attributes are set.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PalaemonView);
        try {

            mLeftViewId = mTypedArray.getResourceId(R.styleable.PalaemonView_pal_focus_left_id, mLeftViewId);

            mRightViewId = mTypedArray.getResourceId(R.styleable.PalaemonView_pal_focus_right_id, mRightViewId);

            mUpViewId = mTypedArray.getResourceId(R.styleable.PalaemonView_pal_focus_up_id, mUpViewId);

            mDownViewId = mTypedArray.getResourceId(R.styleable.PalaemonView_pal_focus_down_id, mDownViewId);

            mRatio = mTypedArray.getFloat(R.styleable.PalaemonView_pal_focus_ratio, mRatio);

            mRatio = mTypedArray.getFloat(R.styleable.PalaemonView_pal_focus_dimen_ratio, mRatio);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            mTypedArray.recycle();
        }

    }

    public void setInteractKeyDuration(int interactKeyDuration) {
        this.interactKeyDuration = interactKeyDuration;
    }

    @Override
    public void requestPalaemonFocus() {
        // Ancestors are unblocked first, since a parent with FOCUS_BLOCK_DESCENDANTS would reject
        // the request.
        if (mView != null) {
            unLimitBlockOfParents(mView);
            mView.setFocusable(true);
            mView.requestFocus();
        }
    }

    /**
     * 左键移动焦点
     * 先查找按 id 指定的控件,不存在时使用直接设置的控件
     */

    @Override
    public boolean left() {
        // The id target takes precedence over mLeftView; findViewById searches the whole window,
        // so the first view with that id is the one used.
        if (mView != null && mRootView != null && mLeftViewId != -1 && mRootView.findViewById(mLeftViewId) != null) {
            View target = mRootView.findViewById(mLeftViewId);
            // A resolved but hidden id target ends the search with false, and mLeftView is not
            // tried.
            if (target.getVisibility() != View.VISIBLE) {
                return false;
            }
            target.setFocusable(true);
            unLimitBlockOfParents(target);
            // Passing the direction lets a group target choose which descendant to focus.
            target.requestFocus(View.FOCUS_LEFT);
            target.playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
            return true;
        } else if (mView != null && mLeftView != null && mLeftView.getVisibility() == View.VISIBLE) {
            mLeftView.setFocusable(true);
            unLimitBlockOfParents(mLeftView);
            mLeftView.requestFocus(View.FOCUS_LEFT);
            mLeftView.playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
            return true;
        }
        return false;
    }

    @Override
    public boolean up() {
        // Same order as left: id target first, then mUpView, and a hidden id target returns false.
        if (mView != null && mRootView != null && mUpViewId != -1 && mRootView.findViewById(mUpViewId) != null) {
            View target = mRootView.findViewById(mUpViewId);
            if (target.getVisibility() != View.VISIBLE) {
                return false;
            }
            target.setFocusable(true);
            unLimitBlockOfParents(target);
            target.requestFocus(View.FOCUS_UP);
            target.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
            return true;
        } else if (mView != null && mUpView != null && mUpView.getVisibility() == View.VISIBLE) {
            mUpView.setFocusable(true);
            unLimitBlockOfParents(mUpView);
            mUpView.requestFocus(View.FOCUS_UP);
            mUpView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean right() {
        if (mView != null && mRootView != null && mRightViewId != -1 && mRootView.findViewById(mRightViewId) != null) {
            View target = mRootView.findViewById(mRightViewId);
            if (target.getVisibility() != View.VISIBLE) {
                return false;
            }
            target.setFocusable(true);
            unLimitBlockOfParents(target);
            target.requestFocus(View.FOCUS_RIGHT);
            target.playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
            return true;
        } else if (mView != null && mRightView != null && mRightView.getVisibility() == View.VISIBLE) {
            mRightView.setFocusable(true);
            unLimitBlockOfParents(mRightView);
            mRightView.requestFocus(View.FOCUS_RIGHT);
            mRightView.playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean down() {
        // Id-resolved target first, then mDownView; a hidden id target returns false without
        // trying mDownView.
        if (mView != null && mRootView != null && mDownViewId != 0 && mRootView.findViewById(mDownViewId) != null) {
            View target = mRootView.findViewById(mDownViewId);
            if (target.getVisibility() != View.VISIBLE) {
                return false;
            }
            target.setFocusable(true);
            unLimitBlockOfParents(target);
            target.requestFocus(View.FOCUS_DOWN);
            target.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            return true;
        } else if (mView != null && mDownView != null && mDownView.getVisibility() == View.VISIBLE) {
            mDownView.setFocusable(true);
            unLimitBlockOfParents(mDownView);
            mDownView.requestFocus(View.FOCUS_DOWN);
            mDownView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setFocusLeftId(int leftId) {
        if (mView != null) {
            // Setting an id makes the id lookup take precedence over any view set for the same
            // direction.
            mLeftViewId = leftId;
        }
    }

    @Override
    public void setFocusLeftView(View leftView) {
        if (mView != null) {
            // Used only when no id target for the left direction is found in the window.
            mLeftView = leftView;
        }
    }

    @Override
    public void setFocusRightId(int rightId) {
        if (mView != null) {
            mRightViewId = rightId;
        }
    }

    @Override
    public void setFocusRightView(View rightView) {
        if (mView != null) {
            mRightView = rightView;
        }
    }

    @Override
    public void setFocusUpId(int upId) {
        if (mView != null) {
            mUpViewId = upId;
        }
    }

    @Override
    public void setFocusUpView(View upView) {
        if (mView != null) {
            mUpView = upView;
        }
    }

    @Override
    public void setFocusDownId(int downId) {
        if (mView != null) {
            mDownViewId = downId;
        }
    }

    @Override
    public void setFocusDownView(View downView) {
        if (mView != null) {
            mDownView = downView;
        }
    }

    @Override
    public void setOnPalaemonFocusListener(PalaemonFocusListener palaemonFocusListener) {
        mPalaemonFocusListener = palaemonFocusListener;

    }

    @Override
    public void setOnPalaemonKeyListener(PalaemonKeyListener keyListener) {
        mPalaemonKeyListener = keyListener;
    }

    @Override
    public void setOnFocusRatio(float ratio) {
        this.mRatio = ratio;
    }

    @Override
    public FocusedBgResource getOnFocusBgRes() {
        // Returns whatever setOnFocusBgRes stored, null until then.
        return focusedBgResource;
    }

    @Override
    public void setOnFocusBgRes(FocusedBgResource focusedBgResource) {
        this.focusedBgResource = focusedBgResource;
    }

    @Override
    public float getOnFocusRatio() {
        return mRatio;
    }

    /**
     * Starts at 0, so the first key press is not throttled.
     */
    private long lastDownTime;


    private Activity getActivityFromView(View view) {
        // Walks the ContextWrapper chain through getBaseContext until it finds an Activity, and
        // returns null once the chain reaches a context that is not a wrapper.
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 部分控件设置View.FOCUS_BLOCK_DESCENDANTS 无法请求焦点
     * 因此做次判断
     */
    private void unLimitBlockOfParents(View view) {
        // Starts at the view itself and climbs while the parent is a View, stopping at the root.
        // Each blocking group is switched to FOCUS_AFTER_DESCENDANTS and is not restored
        // afterwards.
        View parent = view;
        while (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup parent1 = (ViewGroup) parent;
                if (parent1.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                    parent1.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
            if (parent.getParent() != null && parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }
    }
}
