/*
 * Checks how the Gon views convert sizes on a 1280x720 mdpi screen, with no init call. Width,
 * height and text size are given in 1920x1080 design pixels and are multiplied by 2/3. Margin,
 * padding and compound-drawable sizes are applied exactly as given. The second test also checks
 * that a margin change keeps the parent's LinearLayout params object and its width.
 */
package com.dalsaria.gonzalez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 1280x720 screen: design px (1920x1080) shrink by 2/3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class GonViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sizeSettersScaleDesignPixelsToTheScreenWithoutInit() {
        GonImageView view = new GonImageView(context);
        view.setGonWidth(334);
        view.setGonHeight(60);

        // 334 × 2/3 = 222.67, which comes out as 223; 60 × 2/3 = 40 exactly.
        assertEquals(223, view.getLayoutParams().width);
        assertEquals(40, view.getLayoutParams().height);
        // The getter reports the scaled screen value, not the 334 that was passed in.
        assertEquals(223, view.getGonWidth());

        // MATCH_PARENT passes unchanged, and a 1 px line does not vanish.
        view.setGonSize(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(1, view.getLayoutParams().height);
        // Negative sizes such as MATCH_PARENT (-1) come back from scaleX as they are, instead of
        // being scaled to -0.67.
        assertEquals(-1, GonScreenAdapter.getInstance().scaleX(-1));
    }

    @Test
    public void marginPaddingAndDrawableTakeScreenPixelsAndKeepTheParentsParams() {
        GonLinearLayout parent = new GonLinearLayout(context);
        GonTextView text = new GonTextView(context);
        // The child gets LinearLayout params of 10x10, so the setters below have a parent-specific
        // params object that must be kept.
        parent.addView(text, new LinearLayout.LayoutParams(10, 10));

        // Margin and padding take screen pixels: 30 and 20 come back unscaled, unlike the width
        // and height in the first test.
        text.setGonMarginTop(30);
        text.setGonPaddingTop(20);
        text.setGonTextSize(36);

        assertTrue(text.getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertEquals(30, ((LinearLayout.LayoutParams) text.getLayoutParams()).topMargin);
        // The width of 10 is still there after the margin change, so the existing params were
        // edited rather than replaced.
        assertEquals(10, text.getLayoutParams().width);
        assertEquals(20, text.getPaddingTop());
        // Text size is scaled: 36 design px × 2/3 = 24 px.
        assertEquals(24f, text.getTextSize(), 0.01f);

        Drawable icon = new ColorDrawable(0xffff0000);
        // The arguments are the icon, a padding of 5 and a width and height of 40. The asserts
        // show the bounds and the padding are set without scaling, and index 2 is the right-hand
        // slot.
        text.setGonDrawableRight(icon, 5, 40, 40);
        assertSame(icon, text.getCompoundDrawables()[2]);
        assertEquals(40, icon.getBounds().width());
        assertEquals(5, text.getCompoundDrawablePadding());

        // Passing a null drawable clears the right-hand slot instead of keeping the earlier icon.
        text.setGonDrawableRight(null, 5, 40, 40);
        assertNull(text.getCompoundDrawables()[2]);
    }
}
