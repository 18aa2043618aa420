/*
 * Stand-in for the auth SDK's JNI MAC reader (libAndroidNetUtils): no native MAC here, so it
 * answers null and Tools falls back to its Java ways of reading the MAC.
 */
package com.nornezo.authsdk.help;

public class AndroidNetUtils {
    public String getMacFromJNI() {
        return null;
    }
}
