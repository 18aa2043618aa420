/*
 * Writes SDK messages to logcat under one tag, with plain verbose, info and error levels and an
 * encrypted variant. logEncrypted gets its key from getDeviceKey. When the app's signature hash
 * equals the built-in constant, that constant is the key and messages are logged as they are.
 * Otherwise the key comes from RSA-decrypting an embedded value with an embedded public key, and
 * each message is AES-encrypted with it through LiveRequests before logging. The key is computed
 * once and cached in a static field.
 */
package live.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.WasuLiveSDK;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import live.api.LiveRequests;
import live.user.UserManager;

public class SdkLog {
	
	private static final String TAG = "wasu";
	private static final String OFFIAL_DEVICE_KEY = "79:2B:AE:F4:17:6C:74:B8:77:23:47:A0:0C:20:0B:57:EE:A1:15:54";
	
	public static void logVerbose(String message) {
		// Concatenating with an empty string makes a null message print as the text null; the info
		// and error methods do the same.
		Log.v(TAG, "" + message);
	}
	
	public static void logInfo(String message) {
		Log.i(TAG, "" + message);
	}
	
	public static void logError(String message) {
		Log.e(TAG, "" + message);
	}
	
	public static void logExternalCall(String method, String param) {
		try {
			StringBuilder log = new StringBuilder();
			log.append("外部调用，method = ").append(method)
					.append("，SDK VERSION = ").append("6.4")
					.append("，param = ");
			
			StringBuilder param1 = new StringBuilder();
			param1.append(param);
			
			// With LOG_DEBUG on, the cached IP info and user info are appended to the parameter
			// text, which is then logged through logEncrypted.
			if (FunctionConfig.LOG_DEBUG) {
				param1.append("，本地缓存信息， ip = ");
				param1.append(LiveRequests.getIpProvider().getIpInfo());
				param1.append("，userInfo = ");
				param1.append(UserManager.getInstance().getUserInfo());
			}
			
			logEncrypted(log.toString(), param1.toString());
		} catch (Exception exception) {
			logError("showExternalCall 输出错误 ， method = " + method);
			exception.printStackTrace();
		}
	}
	
	public static void logEncrypted(String tag, String data) {
		
		// When there is no key, nothing is logged at all.
		if (TextUtils.isEmpty(getDeviceKey())) {
			return;
		}
		
		if (!getDeviceKey().equals(OFFIAL_DEVICE_KEY)) {
			try {
				if (!getDeviceKey().equals(OFFIAL_DEVICE_KEY)) {
					data = LiveRequests.aesEncryptBase64(getDeviceKey(), data);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				// If encryption fails, the data is blanked, so only the tag is logged.
				data = "";
			}
			
			Log.i(TAG, tag + data);
			
		} else {
			// The signature matched the built-in constant, so the data is logged unencrypted.
			Log.i(TAG, tag + data);
		}
	}
	
	/**
	 * Stays empty until getDeviceKey produces a key. An empty result is recomputed on the next
	 * call, because the check uses TextUtils.isEmpty.
	 */
	public static String cachedDeviceKey = "";
	
	public static String getDeviceKey() {
		
		if (TextUtils.isEmpty(cachedDeviceKey)) {
			Context ctx = WasuLiveSDK.getInstance().getContext();
			// The signature hash of the running app is compared with the constant to choose
			// between plain and encrypted logging.
			String sign = new SignatureVerifier(ctx).computeSignatureHash();
			
			if (TextUtils.isEmpty(sign) || !sign.equals(OFFIAL_DEVICE_KEY)) {
				String encodedDeviceKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEJu8JdtqjJ25d0g9vdlY+OwgT5WcvbnM6921K\n81/+7H31H7l6yRKYoB5QLPP4hkYEo3IPnO9At+KI24JaAun+Q0lN5kPKfEE/jU0xTyUmkNxONUmY\nQeqCDy52iQE7K6Igcs+5Z3yXexBas6ShjkueflfaIpm/G4t/zcCl2Rj5GQIDAQAB";
				String encodedDeviceKey1 = "orkXrJ8ijHjrF46eCq9UngO+PmV7I3+00MFzE8zB6y1Fl8OGvmxESf/IfsQP8NaycipZaQzHF2n3\nbhqkga85YzGoh1niysXN+vbrbxyDfofd0W2+FHh/qXtdSc8hiKHXK2kqERI4Rc/qg8wCAuKl4y6Q\nOob+6U5aL8nbP9i0Q2s=";
				// Decoding uses the shared Base64Config flags, and the decoded bytes are parsed as
				// an X.509 public key.
				byte[] keyBytes = Base64.decode(encodedDeviceKey, Base64Config.flags);
				X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
				
				PublicKey publicKey = null;
				try {
					publicKey = KeyFactory.getInstance("RSA").generatePublic(x509KeySpec);
				} catch (NoSuchAlgorithmException exception) {
					exception.printStackTrace();
				} catch (InvalidKeySpecException exception) {
					exception.printStackTrace();
				}
				
				byte[] encrypedData = Base64.decode(encodedDeviceKey1, Base64Config.flags);
				
				byte[] dataEncryped = null;
				try {
					// Decrypts with the public key using PKCS#1 padding; any failure is only
					// logged, under a separate tag.
					Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
					cipher.init(Cipher.DECRYPT_MODE, publicKey);
					dataEncryped = cipher.doFinal(encrypedData);
				} catch (NoSuchAlgorithmException e) {
					Log.e("ARSAUtils", "processData: " + e, e);
				} catch (NoSuchPaddingException e) {
					Log.e("ARSAUtils", "processData: " + e, e);
				} catch (InvalidKeyException e) {
					Log.e("ARSAUtils", "processData: " + e, e);
				} catch (BadPaddingException e) {
					Log.e("ARSAUtils", "processData: " + e, e);
				} catch (IllegalBlockSizeException e) {
					Log.e("ARSAUtils", "processData: " + e, e);
				}
				
				// The decrypted bytes, decoded with the platform default charset, become the
				// cached key.
				cachedDeviceKey = new String(dataEncryped);
			} else {
				cachedDeviceKey = OFFIAL_DEVICE_KEY;
			}
		}
		
		return cachedDeviceKey;
		
	}
}
