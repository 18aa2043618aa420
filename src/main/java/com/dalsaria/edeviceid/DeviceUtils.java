package com.dalsaria.edeviceid;

import android.content.Context;

import com.dalsaria.standard.live.util.DBIdUtils;

/**
 * Device identity helpers.
 */
public class DeviceUtils {

    /**
     * The device id built from the hardware (MAC, brand and model), kept once made.
     */
    public static String getDeviceIdByHardware(Context context) {
        return DBIdUtils.getDeviceId(context);
    }
}
