/*
 * Visibility setters that accept null and only write when the state would change, and size setters
 * for views that implement IGonView. The size setters ignore other view types, turn focusability
 * off during the resize, and turn it back on afterwards if it was on.
 */
package com.dalsaria.standard.live.util;

import android.view.View;

import com.dalsaria.gonzalez.IGonView;

/**
 * view工具类
 */
public final class ViewUtil {
    
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private ViewUtil(){
    }

    // 设置view可见
    public static void showView(View view) {
        if (view == null) {
            return;
        }
        // Skipping the unchanged case avoids a redundant setVisibility call; hideView and
        // invisibleView follow the same pattern.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    // 设置view不可见
    public static void hideView(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    // 设置view不可见，保留占位
    public static void invisibleView(View view) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // 手动设置视图的高
    public static void setGonHeight(View view, int height) {

        // 把非 IGonView 的类型拦截
        if (!(view instanceof IGonView))
            return;

        // Remembers focusability so it is restored only on views that had it; a view that was not
        // focusable stays that way.
        boolean focusable = view.isFocusable();

        if (focusable) {
            // Focusability stays off while the Gon size is applied; setGonWidth and setGonSize
            // wrap their calls the same way.
            view.setFocusable(false);
        }

        ((IGonView) view).setGonHeight(height);

        if (focusable) {
            view.setFocusable(true);
        }
    }

    // 手动设置视图的宽
    public static void setGonWidth(View view, int width) {
        // 把非 IGonView 的类型拦截
        if (!(view instanceof IGonView))
            return;

        boolean focusable = view.isFocusable();

        if (focusable) {
            view.setFocusable(false);
        }

        ((IGonView) view).setGonWidth(width);

        if (focusable) {
            view.setFocusable(true);
        }
    }

    // 手动设置视图的宽和高
    public static void setGonSize(View view, int width, int height) {
        // 把非 IGonView 的类型拦截
        if (!(view instanceof IGonView))
            return;

        boolean focusable = view.isFocusable();

        if (focusable) {
            view.setFocusable(false);
        }

        ((IGonView) view).setGonSize(width, height);

        if (focusable) {
            view.setFocusable(true);
        }
    }
}
