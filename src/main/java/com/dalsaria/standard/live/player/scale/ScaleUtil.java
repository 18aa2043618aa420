/*
 * Moves a view to the end of an ILayoutAttachDetach container found under the window's root, and
 * later puts it back in a given parent at a given index. A nullable snapshot of the view's size
 * and margins travels with it. bringToFront finds the container through getContentFirstChild, and
 * sendToBack reverses the move using the parent, index and LayoutParams the caller kept.
 * convertLayoutParams takes the snapshot, and setLayoutParams writes back only the fields that are
 * set.
 */
package com.dalsaria.standard.live.player.scale;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ScaleUtil {

    /**
     * Does nothing when no ILayoutAttachDetach container is found, because null fails the
     * instanceof check. The view must have a ViewGroup parent, since its parent is cast without a
     * check.
     */
    public static void bringToFront(View mView) {
        View contentFirstChild = getContentFirstChild(mView);
        if (contentFirstChild instanceof ILayoutAttachDetach) {
            ViewParent viewParent = mView.getParent();
            int index = ((ViewGroup) viewParent).indexOfChild(mView);
            // The view is detached from its current parent when that parent can do so through
            // ILayoutAttachDetach; otherwise it is removed and added to the container.
            if (viewParent instanceof ILayoutAttachDetach) {
                ((ILayoutAttachDetach) viewParent).detachViewFromParent(index);
            } else {
                ((ViewGroup) viewParent).removeView(mView);
                ((ViewGroup) contentFirstChild).addView(mView);
                return;
            }
            ((ILayoutAttachDetach) contentFirstChild)
                    .attachViewToParent(mView, ((ViewGroup) contentFirstChild).getChildCount(),
                            mView.getLayoutParams());
        }
    }

    /**
     * Walks down from the root view along the last child of each group until
     * an {@link ILayoutAttachDetach} container is found.
     */
    private static View getContentFirstChild(View mView) {
        View rootView = mView.getRootView();
        // Example: a root with children A and B, where B implements ILayoutAttachDetach and has
        // children, stops at B. An empty group or a view that is not a group also ends the walk,
        // and the result is then null unless that view implements the interface.
        while ((rootView instanceof ViewGroup)) {
            ViewGroup rootViewGroup = ((ViewGroup) rootView);
            if (rootViewGroup.getChildCount() > 0) {
                if (rootView instanceof ILayoutAttachDetach) {
                    break;
                }
                rootView = rootViewGroup.getChildAt(rootViewGroup.getChildCount() - 1);
            } else {
                break;
            }
        }

        if (!(rootView instanceof ILayoutAttachDetach)) {
            return null;
        }
        return rootView;
    }

    public static void sendToBack(View targetView, ViewParent parent, int index, LayoutParams layoutParams) {
        // The index lookup runs on the given parent's own parent, and nothing happens when the
        // given parent is not attached to one.
        View rootView = (View) parent.getParent();
        if (rootView != null) {
            int oldIndex = ((ViewGroup) rootView).indexOfChild(targetView);
            if (oldIndex >= 0 && parent instanceof ILayoutAttachDetach) {
                ((ILayoutAttachDetach) rootView).detachViewFromParent(oldIndex);
            }
            // The saved values are written into the view's current LayoutParams object first, so
            // the attach call below passes the restored size and margins.
            if (parent instanceof ILayoutAttachDetach) {
                setLayoutParams(targetView, layoutParams);
                ((ILayoutAttachDetach) parent)
                        .attachViewToParent(targetView, index,
                                targetView.getLayoutParams());
            }
        }
    }

    /**
     * Also false when the view has no parent.
     */
    public static boolean isInstanceOfILayoutAttachDetach(View targetView) {
        return targetView.getParent() instanceof ILayoutAttachDetach;
    }

    /**
     * Margins stay null when the current params carry none, so a later setLayoutParams leaves
     * those margins alone. The view must already have layout params.
     */
    public static LayoutParams convertLayoutParams(View targetView) {
        ViewGroup.LayoutParams oldLayoutParams = targetView.getLayoutParams();
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.width = oldLayoutParams.width;
        layoutParams.height = oldLayoutParams.height;
        if (oldLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            layoutParams.marginLeft = ((ViewGroup.MarginLayoutParams) oldLayoutParams).leftMargin;
            layoutParams.marginTop = ((ViewGroup.MarginLayoutParams) oldLayoutParams).topMargin;
            layoutParams.marginRight = ((ViewGroup.MarginLayoutParams) oldLayoutParams).rightMargin;
            layoutParams.marginBottom = ((ViewGroup.MarginLayoutParams) oldLayoutParams).bottomMargin;
        }
        return layoutParams;
    }

    /**
     * Writes into the view's existing LayoutParams object in place, and a null field keeps the
     * current value. Example: with only width set to -1, width changes and height and margins are
     * left untouched.
     */
    public static void setLayoutParams(View targetView, LayoutParams layoutParams) {
        ViewGroup.LayoutParams oldLayoutParams = targetView.getLayoutParams();
        if (layoutParams.width != null) {
            oldLayoutParams.width = layoutParams.width;
        }
        if (layoutParams.height != null) {
            oldLayoutParams.height = layoutParams.height;
        }

        // Margins are skipped when the view's params do not carry them.
        if (oldLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            if (layoutParams.marginLeft != null) {
                ((ViewGroup.MarginLayoutParams) oldLayoutParams).leftMargin = layoutParams.marginLeft;
            }
            if (layoutParams.marginTop != null) {
                ((ViewGroup.MarginLayoutParams) oldLayoutParams).topMargin = layoutParams.marginTop;
            }
            if (layoutParams.marginRight != null) {
                ((ViewGroup.MarginLayoutParams) oldLayoutParams).rightMargin = layoutParams.marginRight;
            }
            if (layoutParams.marginBottom != null) {
                ((ViewGroup.MarginLayoutParams) oldLayoutParams).bottomMargin = layoutParams.marginBottom;
            }
        }
    }

    /**
     * The fields are boxed so that null can mean the value was not recorded and should be kept as
     * it is.
     */
    public static class LayoutParams {
        public Integer width;
        public Integer height;
        public Integer marginLeft;
        public Integer marginTop;
        public Integer marginRight;
        public Integer marginBottom;
    }
}
