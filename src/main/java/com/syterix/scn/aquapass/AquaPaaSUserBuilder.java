/*
 * Collects AquaPaaS connection settings, app credentials, device details and an optional login
 * through chained setters, then turns them into a User in build(). Each setter stores one field
 * and returns the same builder, so one instance carries its state across calls and build() can run
 * more than once. build() needs a non-empty address, app key, app secret and device model, and it
 * returns null when any of them is missing or when construction throws. The device fields are
 * copied onto the AquaPaas object before the User is created. Which User constructor runs depends
 * on whether userName and password are set.
 */
package com.syterix.scn.aquapass;

import android.text.TextUtils;

import com.syterix.aquapass.schedule.scn.BuildConfig;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class AquaPaaSUserBuilder {

    private static Logger Log = Logger.getLogger(AquaPaaSUserBuilder.class);

    /**
     * These are values a caller can pass to deviceModel(); build() checks only that the model is
     * non-empty, not that it is one of these.
     */
    public static final String X_AQUA_DEVICE_MODEL_MOBILE = "mobile";
    public static final String X_AQUA_DEVICE_MODEL_TV = "tv";
    public static final String X_AQUA_DEVICE_MODEL_UNKNOWN = "unknown";

    private String aquaPaaSAddress = null;
    private String appKey = null;
    private String appSecret = null;
    private String deviceModel = null;
    private String userName = null;
    private String password = null;
    private String deviceName = null;
    private String devicePlatform = null;
    private String deviceType = null;
    private String deviceMAC = null;

    public AquaPaaSUserBuilder aquaPaaSAddress(String aquaPaaSAddress) {
        this.aquaPaaSAddress = aquaPaaSAddress;
        return this;
    }

    public AquaPaaSUserBuilder appKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public AquaPaaSUserBuilder appSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public AquaPaaSUserBuilder deviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public AquaPaaSUserBuilder deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public AquaPaaSUserBuilder devicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
        return this;
    }

    public AquaPaaSUserBuilder deviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public AquaPaaSUserBuilder deviceMAC(String mac) {
        this.deviceMAC = mac;
        return this;
    }

    public AquaPaaSUserBuilder userName(String userName) {
        this.userName = userName;
        return this;
    }

    public AquaPaaSUserBuilder password(String password) {
        this.password = password;
        return this;
    }

    /**
     * Returns null rather than throwing: a missing required field skips the whole block, and any
     * exception is caught and logged.
     */
    public User build() {
        /**
         * 版本号
         */
        System.out.println("data_aquaPasS_schedule_SCN:1.0.0.3.h1" + (BuildConfig.DEBUG ? "DEBUG" : "REALESE"));
        User user = null;
        if (!TextUtils.isEmpty(aquaPaaSAddress) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(deviceModel)) {
            try {
                // The same address is passed as both of the first two constructor arguments; the
                // optional device fields are set afterwards and may stay null.
                AquaPaas aquaPaas = new AquaPaas(aquaPaaSAddress, aquaPaaSAddress, null, appKey, appSecret, deviceModel);
                aquaPaas.deviceName = deviceName;
                aquaPaas.devicePlatform = devicePlatform;
                aquaPaas.deviceType = deviceType;
                aquaPaas.deviceMAC = deviceMAC;
                // Both name and password give a password login, and a name alone gives a BOSS-type
                // user. A password with no name falls through to the plain User(aquaPaas). For
                // example, userName "n1" with an empty password takes the second branch.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(userName)) {
                    user = new User(aquaPaas, userName, password);
                } else if (!TextUtils.isEmpty(userName)) {
                    user = new User(aquaPaas, userName, User.EUserType.BOSS);
                } else {
                    user = new User(aquaPaas);
                }
            } catch (Exception e) {
                // After the log, user is still null, so the caller sees the same result as for
                // missing settings.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return user;
    }

}
