/*
 * Builds the About Us panel from a layout and fills the version label with fixed text. The user
 * agreement and privacy policy rows show a coming-soon toast when clicked. Key handling consumes
 * Back and reports it to the KeyDirectionListener as keyBack(2, 2). It also swallows D-pad Left
 * presses.
 */
package com.dalsaria.standard.live.view.player.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;

/**
 * 关于我们
 */

public class AboutUsSettingView extends GonLinearLayout {
    private KeyDirectionListener keyDirectionListener;
    DBRelativeLayout viewSettingAboutVersionRoot;
    DBTextView tvVersionName;

    /**
     * Only views created in code start shifted 100 px left and fully transparent; inflated views
     * use the two-argument constructor and start at rest.
     */
    public AboutUsSettingView(Context context) {
        this(context, null);
        setTranslationX(-100);
        setAlpha(0);
    }

    public AboutUsSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attached to this as root so the findViewById calls below find the children; initData and
        // initListener rely on them.
        LayoutInflater.from(context).inflate(R.layout.setting_about_us_view_db_layout, this, true);

        viewSettingAboutVersionRoot = findViewById(R.id.view_setting_about_version_root);
        tvVersionName = findViewById(R.id.tv_version_name);
        viewSettingTvPlayerSetting = findViewById(R.id.view_setting_tv_player_setting);
        llUserAgreen = findViewById(R.id.view_setting_about_user_agreen);
        llPrivacyPolicy = findViewById(R.id.view_setting_about_privacy_policy);

        initData();
        initListener();
    }


    private void initData(){
        tvVersionName.setText("当前版本1.0.8-live-outgoing");
    }

    private void initListener(){
        llUserAgreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(R.string.coming_soon);
            }
        });

        llPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(R.string.coming_soon);
            }
        });
    }

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }
    DBRelativeLayout llUserAgreen, llPrivacyPolicy;


    DBTextView viewSettingTvPlayerSetting;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of Back is reported and consumed; setKeyDirectionListener must have
        // been called first, because the listener is used without a null check.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            keyDirectionListener.keyBack(2, 2);
            return true;
        }
        // Consumed here, so the Left press never reaches super and focus cannot move leftward;
        // key-up still passes through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {//禁用向左移动
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
