/*
 * Stand-in for the native library "livingsdk" behind com.ixrevan.living.sdk.api.LiveSdkTool: the
 * library is not loaded, and getSign gives an MD5 hex of its input (the real signing key lives in
 * the native code and is not known here, so the stand-in CDN checks only the key's form and expiry).
 */
package stubs.hubei;

import com.ixrevan.living.sdk.api.LiveSdkTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(LiveSdkTool.class)
public class ShadowLiveSdkTool {

    @Implementation
    protected static void __staticInitializer__() {
        // no System.loadLibrary("livingsdk")
    }

    @Implementation
    protected static String getSign(String params) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(params.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
