/*
 * Shows a network error screen with one focused button that opens the system Settings screen. It
 * consumes arrow and menu keys itself, so focus stays on the button.
 */
package com.dalsaria.standard.live.view.player;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonFrameLayout;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.KeyCodeUtil;
import com.dalsaria.standard.live.view.BTextView;

public class NetWorkErrorView extends GonFrameLayout implements View.OnClickListener {

    private BTextView toSettingView;

    public NetWorkErrorView(Context context) {
        super(context);
        initView();
    }

    public NetWorkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetWorkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.net_work_error_view_db_layout, this);
        toSettingView = findViewById(R.id.net_error_to_setting_tv);
        toSettingView.setOnClickListener(this);

        // Focus starts on the button so OK can open settings at once.
        toSettingView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == toSettingView) {
            try {
                // This is the standard system Settings action. A failure to start it, such as no
                // activity handling the action, is caught and only printed.
                Intent intent = new Intent("android.settings.SETTINGS");
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //屏蔽主界面点击
        if (KeyCodeUtil.isLeft(event.getKeyCode()) || KeyCodeUtil.isRight(event.getKeyCode())
                || KeyCodeUtil.isUp(event.getKeyCode()) || KeyCodeUtil.isDown(event.getKeyCode())
                || KeyCodeUtil.isMenu(event.getKeyCode()))
        {
            // Returning true marks the key as handled, so child views never see it. Other keys
            // such as OK still go through super and reach the button.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
