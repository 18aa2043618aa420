/*
 * Manages the visual selection state of a RecyclerView. It checks whether focus lies inside the
 * list and marks as selected the child whose Integer tag equals a chosen index. Only attached
 * child views are touched, so items that are not currently laid out are not changed.
 */
package com.dalsaria.standard.live.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FocusUtil {
    /**
     * 判断当前是否获取焦点,依赖于子类是否有焦点
     */
    public static boolean getChildHaveFocus(ViewGroup parent) {
        boolean isFocus = false;
        // Checks every direct child without stopping early. hasFocus is also true when a
        // descendant of that child holds focus.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).hasFocus()) {
                isFocus = true;
            }
        }
        return isFocus;
    }

    /**
     * 设置当前recyclerView的选中项
     * 注：item的tag需要为其索引(Integer)
     */
    public static void setSelectRecyclerChildView(RecyclerView recyclerView, int selectIndex) {
        boolean haveFocus = getChildHaveFocus(recyclerView);
        // A negative index leaves every item unchanged. While any child holds focus, every item is
        // deselected, so a focused list shows no selected item.
        if (selectIndex >= 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childView = recyclerView.getChildAt(i);
                if (haveFocus) {
                    childView.setSelected(false);
                } else {
                    // The tag is cast and unboxed, so a child whose tag is null or not an Integer
                    // throws an exception instead of being skipped.
                    childView.setSelected((Integer) childView.getTag() == selectIndex);
                }
            }
        }
    }

    /**
     * With deselectAll true, every item is deselected, the same as when a child holds focus.
     */
    public static void setSelectRecyclerChildView(RecyclerView recyclerView, int selectIndex, boolean deselectAll) {
        boolean haveFocus = getChildHaveFocus(recyclerView);
        if (selectIndex >= 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childView = recyclerView.getChildAt(i);
                if (haveFocus) {
                    childView.setSelected(false);
                } else {
                    if (deselectAll) {
                        childView.setSelected(false);
                    } else {
                        childView.setSelected((Integer) childView.getTag() == selectIndex);
                    }
                }
            }
        }
    }

    /**
     * 清除当前选中的状态
     */
    public static void clearSelectRecyclerView(RecyclerView recyclerView) {
        // Deselects every attached child, whatever the focus or the tags.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            childView.setSelected(false);
        }
    }
}
