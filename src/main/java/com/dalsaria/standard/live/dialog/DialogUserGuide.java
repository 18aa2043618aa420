/*
 * Shows a guide overlay that closes on the first key press or touch of any kind; each event still
 * goes on to the base Dialog after dismiss is called.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalsaria.standard.live.R;

public class DialogUserGuide extends Dialog {

    public DialogUserGuide(Context context) {
        super(context, R.style.DialogBase);
        setContentView(R.layout.dialog_user_guide_db_layout);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        dismiss();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dismiss();
        return super.dispatchTouchEvent(ev);
    }
}
