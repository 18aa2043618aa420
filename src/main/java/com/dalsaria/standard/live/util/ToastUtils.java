/*
 * Shows short toasts through the application context from DalsaRiaLive; showInterval drops any
 * toast requested within 2000 ms of the last one it showed.
 */
package com.dalsaria.standard.live.util;

import android.widget.Toast;

import com.dalsaria.standard.live.DalsaRiaLive;

public class ToastUtils {

    public static void show(int id) {
        Toast.makeText(DalsaRiaLive.getInstance().getContext(), id, Toast.LENGTH_SHORT).show();
    }

    public static void show(String errorMsg) {
        Toast.makeText(DalsaRiaLive.getInstance().getContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    private static long lastShowToastTime;

    public static void showInterval(int id) {
        long currentTime = TimeUtil.getCurrentTimeMill();
        // For example, calls at 0 and 1500 ms show one toast and a call at 2100 shows again; since
        // the field starts at 0, the first call always shows.
        if ((currentTime - lastShowToastTime) >= 2000){
            show(id);
            lastShowToastTime = TimeUtil.getCurrentTimeMill();
        }
    }

}
