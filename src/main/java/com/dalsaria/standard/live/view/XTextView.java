/*
 * Shows text in one of two number typefaces and can scroll it as a marquee. The two constructors
 * that take attributes read a `text_style` code and map it to an `EmTextStyle`. Every constructor
 * then applies the current style through `initParameters`, so the one-argument constructor uses
 * the regular default. The marquee is a single delayed runnable that holds this view weakly.
 * Detaching from the window cancels that runnable and drops it.
 */
package com.dalsaria.standard.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dalsaria.palaemon.helper.MarqueeRunnable;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.FontHelper;
import com.dalsaria.standard.live.util.ResUtil;

import java.lang.ref.WeakReference;

public class XTextView extends DBTextView {

    /**
     * Default style, kept by the one-argument constructor because it never reads attributes.
     */
    private EmTextStyle textStyle = EmTextStyle.EM_TEXT_STYLE_NUM_REGULAR;
    /**
     * Passed to `MarqueeRunnable` so that a posted runnable refers to this view only weakly.
     */
    private final WeakReference<DBTextView> weakReference = new WeakReference<>(this);
    private Runnable runnableMarquee;

    public XTextView(Context context) {
        super(context);
        initParameters();
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initParameters();
    }

    public XTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initParameters();
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XTextView);
        // 0 is used when the attribute is missing, and 0 matches no `EmTextStyle` code, so it maps
        // to `EM_TEXT_STYLE_UNKNOWN`.
        int styleType = 0;
        try {
            styleType = a.getInt(R.styleable.XTextView_text_style, 0);
        } finally {
            // The typed array is recycled in `finally` so it is released even if reading fails.
            a.recycle();
        }
        // Example: an attribute value of 3 gives `EM_TEXT_STYLE_NUM_MEDIUM`, and 7 gives
        // `EM_TEXT_STYLE_UNKNOWN`.
        textStyle = EmTextStyle.getTextStyle(styleType);
    }

    private void initParameters() {
        setTextStyle(textStyle);
    }

    //设置文字样式
    public void setTextStyle(EmTextStyle textStyle) {
        if (textStyle == null) {
            return;
        }
        // `EM_TEXT_STYLE_UNKNOWN` matches no case, so the current typeface stays unchanged.
        switch (textStyle) {
            case EM_TEXT_STYLE_NUM_REGULAR:
                setTypeface(FontHelper.getNumRegular());
                break;
            case EM_TEXT_STYLE_NUM_MEDIUM:
                setTypeface(FontHelper.getNumMedium());
                break;
        }
    }

    public void startMarquee() {
        // Any pending post is removed first so that repeated calls restart the 100 ms delay
        // instead of queuing a second run.
        removeCallbacks(runnableMarquee);
        if (runnableMarquee == null) {
            // Created lazily and reused until `onDetachedFromWindow` sets it back to null.
            runnableMarquee = new MarqueeRunnable(weakReference);
        }
        postDelayed(runnableMarquee, 100);
    }

    //设置文字颜色
    public void setXTextColor(int color) {
        setTextColor(ResUtil.getColor(color));
    }

    //设置文字大小
    public void setXTextSize(int size) {
        // `size` goes straight to the inherited `setGonTextSize`, not to `setTextSize`.
        setGonTextSize(size);
    }

    public void setNumRegular() {
        setTypeface(FontHelper.getNumRegular());
    }

    public void setNumMedium() {
        setTypeface(FontHelper.getNumMedium());
    }

    /**
     * 根据焦点设置字重
     *
     * @param hasFocus
     */
    public void setNumTypefaceByFocus(boolean hasFocus) {
        if (hasFocus) {
            setNumMedium();
        } else {
            setNumRegular();
        }
    }

    /**
     * Starts the marquee on focus; losing focus calls the inherited `stopMarquee`.
     */
    public void setMarQueenByFocus(boolean hasFocus) {
        if (hasFocus) {
            startMarquee();
        } else {
            stopMarquee();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public enum EmTextStyle {
        EM_TEXT_STYLE_NUM_REGULAR(2),
        EM_TEXT_STYLE_NUM_MEDIUM(3),
        EM_TEXT_STYLE_UNKNOWN(-1);
        int code;

        EmTextStyle(int code) {
            this.code = code;
        }

        /**
         * Linear scan over the codes; any value not listed, including 0, returns
         * `EM_TEXT_STYLE_UNKNOWN`.
         */
        public static EmTextStyle getTextStyle(int styleCode) {
            for (EmTextStyle textStyle : EmTextStyle.values()) {
                if (styleCode == textStyle.code) {
                    return textStyle;
                }
            }
            return EM_TEXT_STYLE_UNKNOWN;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(runnableMarquee);
        // Clearing the field makes the next `startMarquee` build a fresh runnable after the view
        // is re-attached.
        runnableMarquee = null;
    }
}
