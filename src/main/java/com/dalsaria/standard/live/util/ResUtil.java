/*
 * Static helpers that read resources, display metrics and unit conversions through the application
 * context held by the DalsaRiaLive singleton, plus small bitmap, text and RecyclerView helpers.
 * Most lookups catch any Throwable and return a fallback value (0, an empty string or array, null,
 * or a transparent drawable), so a missing resource or an unset context does not crash the caller.
 * The two px2Gon methods and the window-size getters have no such guard.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;

/**
 * 获取资源的工具类
 */
public class ResUtil {

    /**
     * Scales a horizontal design-size pixel value through the GonScreenAdapter singleton; px2GonY
     * does the same for vertical values with scaleY.
     */
    public static int px2GonX(int oldPx) {
        return GonScreenAdapter.getInstance().scaleX(oldPx);
    }

    public static int px2GonY(int oldPx) {
        return GonScreenAdapter.getInstance().scaleY(oldPx);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(float dpValue) {
        try {
            final float scale = DalsaRiaLive.getInstance().getContext().getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds to the nearest value: 10 dp at density 2.75 gives
            // 27.5 + 0.5, so 28 px.
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable e) {
            return 0;
        }
    }


    public static int sp2px(float spValue) {
        try {
            final float fontScale = DalsaRiaLive.getInstance().getContext().getResources().getDisplayMetrics().scaledDensity;
            // Uses scaledDensity, so the result also follows the user's font-size setting.
            return (int) (spValue * fontScale + 0.5f);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        try {
            final float scale = DalsaRiaLive.getInstance().getContext().getResources().getDisplayMetrics().density;
            // Inverse of dip2px with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5,
            // so 10 dp.
            return (int) (pxValue / scale + 0.5f);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String getString(int strId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getString(strId);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getString(int strId, Object... obj) {
        try {
            return DalsaRiaLive.getInstance().getContext().getString(strId, obj);
        } catch (Throwable e) {
            return "";
        }
    }

    public static String[] getArrayString(int strId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getResources().getStringArray(strId);
        } catch (Throwable e) {
            return new String[0];
        }
    }

    public static int getColor(int colorId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getResources().getColor(colorId);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Returned as-is by isInTouchMode, so callers may receive null.
     */
    private  static Boolean isInTouchMode = null;

    public static int parserColor(String color) {
        try {
            // Accepts the forms Color.parseColor understands, such as "#RRGGBB" or "#AARRGGBB";
            // anything else falls back to the white colour resource.
            return Color.parseColor(color);
        }catch (Exception e){
            return getColor(R.color.white);
        }
    }

    public static ColorStateList getColorList(int colorId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getResources().getColorStateList(colorId);
        } catch (Throwable e) {
            return null;
        }
    }

    public static float getDimension(int dimensionId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getResources().getDimension(dimensionId);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The int pixel size is widened to float; 0 on failure.
     */
    public static float getDimensionPixelSize(int dimensionId) {
        try {
            return DalsaRiaLive.getInstance().getContext().getResources().getDimensionPixelSize(dimensionId);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static Drawable getDrawable(int drawableId) {
        try {
            return ContextCompat.getDrawable(DalsaRiaLive.getInstance().getContext(), drawableId);
        } catch (Throwable e) {
            // On failure this returns a transparent ColorDrawable instead of null.
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    public static int getWindowWidth() {
        return DalsaRiaLive.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight() {
        return DalsaRiaLive.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static void setIsInTouchMode(Boolean inTouchMode) {
    }

    public static void recycleBitmap(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Null and already-recycled entries are skipped, so the same bitmap can safely appear
            // twice in the list.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static Boolean isInTouchMode() {
        return isInTouchMode;
    }

    public static boolean isScrollToBottom(RecyclerView recyclerView) {
        // False while content remains below the viewport; true once extent + offset reaches range.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }
    /**
     * 设置字体是否加粗
     *
     * @param isBold 取值true/false
     */
    public static void setTextBold(TextView host, boolean isBold) {
        try {
            // Fake bold thickens the strokes of the current typeface rather than switching to a
            // bold face.
            Paint textPaint = host.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(isBold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTv(Context context){
        // Counts as a TV when the size class is large or bigger, or when screenLayout as a whole
        // is undefined (0); for example, SCREENLAYOUT_SIZE_XLARGE passes the first test.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE
                || context.getResources().getConfiguration().screenLayout == Configuration.SCREENLAYOUT_SIZE_UNDEFINED);
    }
}
