/*
 * A dialog with no title bar whose window fills the screen with a transparent, undimmed
 * background, and which can be switched in and out of full-screen mode.
 */
package com.syterix.mylibbase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context);
        // requestFeature has to run before any content is set, which is why it sits in the
        // constructor.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 设置全屏
     *
     * @param isFull 是否全屏
     */
    public void setFullScreen(boolean isFull) {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (isFull) {
            // From API 28 the layout may extend into the display cutout along the short edges; the
            // field does not exist on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Writes the changed cutout mode back to the window.
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, so these window settings are reapplied on every
        // show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景置空
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0.0f; //去背景遮盖
        getWindow().setAttributes(lp);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
