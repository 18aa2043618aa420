package com.dalsaria.gonzalez;

import android.view.View;
import android.view.ViewGroup;

/**
 * The {@link IGonView} rules, shared by every Gon view.
 */
public final class GonViewHelper {

    private GonViewHelper() {
    }

    /** Design px to screen px; MATCH_PARENT and WRAP_CONTENT pass unchanged. */
    public static int scaleWidth(int width) {
        return width < 0 ? width : GonScreenAdapter.getInstance().scaleX(width);
    }

    public static int scaleHeight(int height) {
        return height < 0 ? height : GonScreenAdapter.getInstance().scaleY(height);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = params(view);
        lp.width = scaleWidth(width);
        lp.height = scaleHeight(height);
        view.setLayoutParams(lp);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = params(view);
        lp.width = scaleWidth(width);
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = params(view);
        lp.height = scaleHeight(height);
        view.setLayoutParams(lp);
    }

    /** The fixed width of the layout params, else the laid-out width, in screen px. */
    public static int getWidth(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null && lp.width >= 0 ? lp.width : view.getWidth();
    }

    public static int getHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null && lp.height >= 0 ? lp.height : view.getHeight();
    }

    /**
     * Sets the margins that are not negative, in screen px; pass -1 to keep one.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = params(view);
        ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(lp);
        if (left >= 0) {
            mlp.leftMargin = left;
        }
        if (top >= 0) {
            mlp.topMargin = top;
        }
        if (right >= 0) {
            mlp.rightMargin = right;
        }
        if (bottom >= 0) {
            mlp.bottomMargin = bottom;
        }
        view.setLayoutParams(mlp);
    }

    /**
     * Sets the paddings that are not negative, in screen px; pass -1 to keep one.
     */
    public static void setPaddings(View view, int left, int top, int right, int bottom) {
        view.setPadding(left >= 0 ? left : view.getPaddingLeft(), top >= 0 ? top : view.getPaddingTop(),
                right >= 0 ? right : view.getPaddingRight(), bottom >= 0 ? bottom : view.getPaddingBottom());
    }

    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }
}
