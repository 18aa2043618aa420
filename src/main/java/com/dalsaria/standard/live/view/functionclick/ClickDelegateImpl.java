/*
 * Gives a view a press effect and click handling for both remote-control center or enter keys and
 * touch. On press the scale view shrinks to 95 percent of its current scale. On release it scales
 * back and the click listener runs once the release animation's duration has passed. Both dispatch
 * methods share the actionDown flag and the two animators, so a new press is ignored while a press
 * is active or either animation is running. Both methods return false so the host view still
 * handles the event normally.
 */
package com.dalsaria.standard.live.view.functionclick;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description：点击委托
 */
public class ClickDelegateImpl implements ClickDelegate, Animator.AnimatorListener {

    /**
     * Pressed scale as a fraction of the scale read at press time.
     */
    public static final float CLICK_SCALE = 0.95f;
    private final View view;

    /**
     * True between an accepted press and its release. It pairs each release with one press and
     * blocks a second press in between.
     */
    private boolean actionDown;

    /**
     * Length in milliseconds of each scale animation, and also the delay before the click listener
     * runs.
     */
    private int duration = 80;
    /**
     * Scale read when the press began, restored on release. For example, a view at 1.2 goes to
     * 1.14 and back to 1.2.
     */
    private float scaleX;
    /**
     * View that is scaled, which defaults to the view whose events are handled.
     */
    private View scaleView;
    private boolean scaleDisable;//关闭缩放特效

    private ObjectAnimator objectAnimatorDown;
    private ObjectAnimator objectAnimatorUp;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private OnUpClickListener onUpClickListener;
    public ClickDelegateImpl(View view) {
        this.view = view;
        scaleView = view;
    }


    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        //如果是中心区点击
        if ((onLongClickListener != null || onClickListener != null) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getRepeatCount() == 0) {
            // A press is accepted only when none is already active and neither animation is
            // running, so rapid presses during the 80 ms effects are ignored.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !actionDown && !(objectAnimatorUp != null &&
                    objectAnimatorUp.isRunning()) && !(objectAnimatorDown != null &&
                    objectAnimatorDown.isRunning())) {
                actionDown = true;
                if (!scaleDisable) {
                    scaleX = scaleView.getScaleX();
                    clickEffectDown(scaleView, scaleX, CLICK_SCALE * scaleX, duration);
                }
            } else if (actionDown &&
                    event.getAction() == KeyEvent.ACTION_UP &&
                    !(objectAnimatorUp != null &&
                            objectAnimatorUp.isRunning())) {
                if (!scaleDisable) {
                    clickEffectUp(scaleView, CLICK_SCALE * scaleX, scaleX, duration);
                }
                actionDown = false;
                // A long-click listener suppresses the click. The up-click listener is notified
                // right away, before the click.
                if (onLongClickListener == null && onClickListener != null) {
                    if (null != onUpClickListener) {
                        onUpClickListener.onUpClickListener(view);
                    }

                    if (scaleDisable) {
                        onClickListener.onClick(view);
                    } else {
                        // The click waits until the release animation has finished. The listener
                        // is read again when the click runs, in case it was cleared during the
                        // delay.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (onClickListener != null) {
                                    onClickListener.onClick(view);
                                }
                            }
                        }, duration);
                    }
                }
            }
        }

        // Never consumes the key, so the host's normal key handling still runs.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch handling is off entirely when a long-click listener is set or no click listener is
        // set.
        if (onLongClickListener != null) {
            return false;
        }
        if (onClickListener == null) {
            return false;
        }

        // Same press rule as the key path: one active press at a time, and none while an animation
        // is running.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !actionDown && !(objectAnimatorUp != null && objectAnimatorUp.isRunning()) && !(objectAnimatorDown != null && objectAnimatorDown.isRunning())) {
            actionDown = true;
            if (!scaleDisable) {
                scaleX = scaleView.getScaleX();
                clickEffectDown(scaleView, scaleX, CLICK_SCALE * scaleX, duration);
            }
        } else if (actionDown && ev.getAction() == MotionEvent.ACTION_UP && !(objectAnimatorUp != null && objectAnimatorUp.isRunning())) {
            if (!scaleDisable) {
                clickEffectUp(scaleView, CLICK_SCALE * scaleX, scaleX, duration);
            }
            actionDown = false;

            if (onLongClickListener == null && onClickListener != null) {
                if (onUpClickListener != null) {
                    onUpClickListener.onUpClickListener(view);
                }
                if (scaleDisable) {
                    onClickListener.onClick(view);
                } else {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (onClickListener != null) {
                                onClickListener.onClick(view);
                            }
                        }
                    }, duration);
                }
            }

        } else if (actionDown && ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture restores the scale and clears the press without firing any
            // click.
            if (!scaleDisable) {
                clickEffectUp(scaleView, CLICK_SCALE * scaleX, scaleX, duration);
            }
            actionDown = false;
        }

        // Never consumes the touch, so the host view's own touch handling still runs.
        return false;
    }


    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void setOnUpClickListener(OnUpClickListener listener) {
        this.onUpClickListener = listener;
    }


    public void setScaleView(View view) {
        scaleView = view;
    }

    public void setScaleDisable(boolean scaleDisable) {
        this.scaleDisable = scaleDisable;
    }

    /**
     * Animates both axes together, from the given starting scale to the target scale. The animator
     * is kept so the dispatch methods can check whether it is still running.
     */
    private void clickEffectDown(View view, float selfScale, float scale, int duration) {
        objectAnimatorDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", selfScale, scale),
                PropertyValuesHolder.ofFloat("scaleY", selfScale, scale));
        objectAnimatorDown.setDuration(duration).start();

    }

    private void clickEffectUp(View view, float selfScale, float scale, int duration) {
        objectAnimatorUp = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", selfScale, scale),
                PropertyValuesHolder.ofFloat("scaleY", selfScale, scale));
        objectAnimatorUp.setDuration(duration).start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }


    public void onDetach() {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

}
