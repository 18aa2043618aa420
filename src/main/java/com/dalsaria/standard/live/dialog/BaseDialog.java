/*
 * Builds the app's small dialogs in code rather than from a layout. The content is a vertical,
 * centred column on a dark translucent panel, and its first child is always the title row.
 * Subclasses then call addQrCode and addButton in the order the rows should appear. addButton also
 * moves focus to the first button, so key navigation starts there. The nested Builder assembles a
 * dialog with a title, an optional cancel button and an optional undimmed background.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.standard.live.R;

/**
 * A message dialog with one button; also the content helpers of the app's small dialogs (a column
 * with a title, an optional QR code and buttons).
 */
public class BaseDialog extends Dialog {

    /**
     * The column every helper appends to; it is the whole window content, so row order is the
     * order of the calls.
     */
    protected final LinearLayout contentView;
    /**
     * Added as child 0 in the constructor, which the child count check in addButton relies on.
     */
    protected final TextView tvTitle;

    public BaseDialog(Context context) {
        super(context, R.style.DialogBase);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in raw pixels, not dp, as is the QR code's 300 × 300 size, so both look
        // smaller on denser screens.
        contentView.setPadding(40, 40, 40, 40);
        contentView.setBackgroundColor(Color.parseColor("#E6202428"));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setGravity(Gravity.CENTER);
        contentView.addView(tvTitle);
        setContentView(contentView);
    }

    /**
     * Replaces the window title of Dialog with the text row inside the column; a null title, as
     * Builder passes when none was set, leaves the row empty.
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * The bitmap is shown at a fixed 300 × 300 pixels whatever its own size; DialogReLocation
     * creates its bitmap at that same size.
     */
    protected ImageView addQrCode(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        contentView.addView(imageView, new LinearLayout.LayoutParams(300, 300));
        return imageView;
    }

    /**
     * The button joins the end of the column and its click goes straight to the listener; nothing
     * here dismisses the dialog, so the listener decides that.
     */
    protected Button addButton(CharSequence text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setFocusable(true);
        button.setOnClickListener(listener);
        contentView.addView(button);
        // With the title as the only earlier child, a count of 2 means this is the first button,
        // and it takes focus; a later button takes focus only when nothing in the column holds it.
        // With a QR code before the buttons the count check fails, and the focus check decides
        // instead.
        if (contentView.getChildCount() == 2 || !hasFocusedButton()) {
            button.requestFocus();
        }
        return button;
    }

    /**
     * Looks for any focused view in the column, not only buttons.
     */
    private boolean hasFocusedButton() {
        return contentView.findFocus() != null;
    }

    /**
     * Collects the settings and applies them only in build(), so setters may be called in any
     * order and each build() makes a new dialog.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence cancelText;
        private DialogInterface.OnClickListener cancelListener;
        /**
         * Defaults to true, which keeps the platform's usual dimming behind the dialog.
         */
        private boolean bgAlpha = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Resolves the string resource at once with the builder's context.
         */
        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            return setCancelButton(context.getString(textId), listener);
        }

        /**
         * false: the screen behind is not dimmed.
         */
        public Builder setBgAlpha(boolean bgAlpha) {
            this.bgAlpha = bgAlpha;
            return this;
        }

        /**
         * Without a cancel text no button is added, which leaves a dialog with only a title.
         */
        public BaseDialog build() {
            final BaseDialog dialog = new BaseDialog(context);
            dialog.setTitle(title);
            if (cancelText != null) {
                // The click reports BUTTON_NEGATIVE to the given listener, which then owns
                // dismissing; the button dismisses by itself only when no listener was given.
                dialog.addButton(cancelText, v -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
            }
            // Clearing both the dim and the window background leaves only the column's own panel
            // visible.
            if (!bgAlpha && dialog.getWindow() != null) {
                dialog.getWindow().setDimAmount(0f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}
