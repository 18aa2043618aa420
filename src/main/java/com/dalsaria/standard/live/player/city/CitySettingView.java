/*
 * A settings panel that inflates a layout holding a single QR code image, traps D-pad focus on
 * that image, and reports Back or Left presses to a KeyDirectionListener.
 */
package com.dalsaria.standard.live.player.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.dalsaria.gonzalez.layout.GonLinearLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.view.player.listener.KeyDirectionListener;

public class CitySettingView extends GonLinearLayout {

    private KeyDirectionListener keyDirectionListener;

    public CitySettingView(Context context) {
        this(context, null);
    }

    public CitySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitySettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts shifted 100 px to the left and fully transparent, so it stays invisible until
        // these two properties are changed.
        setTranslationX(-100);
        setAlpha(0.f);
        LayoutInflater.from(context).inflate(R.layout.setting_city_info_layout, this, true);
        initView();
    }

    private void initView() {
        GonImageView qrCode = findViewById(R.id.setting_city_qr_code);
        // Each focus neighbour of the QR code is the QR code itself, so D-pad moves cannot carry
        // focus out of this panel.
        qrCode.setNextFocusUpId(R.id.setting_city_qr_code);
        qrCode.setNextFocusDownId(R.id.setting_city_qr_code);
        qrCode.setNextFocusLeftId(R.id.setting_city_qr_code);
        qrCode.setNextFocusRightId(R.id.setting_city_qr_code);

        // Posted so the focus request runs after the view has been attached and laid out.
        post(() -> {
            qrCode.requestFocus();
        });
    }

    public void setKeyDirectionListener(KeyDirectionListener keyDirectionListener) {
        this.keyDirectionListener = keyDirectionListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events are examined; key-up events and other keys go to the normal
            // dispatch. Back and Left are consumed even when no listener is set.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (keyDirectionListener != null) {
                        keyDirectionListener.keyBack(2, 2);
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
