/*
 * Holds the server addresses, app key and secret, and device identity for a REST server under
 * /aquapaas/rest, along with static time helpers used around it. Callers fill the instance through
 * the constructor or setData. The instance methods then build signed GET requests: the method,
 * path, app_key and timestamp are joined, URL-encoded, lowercased and HMAC-SHA1-signed with the
 * secret into an x-aqua-sign header. synchronizationSysTime stores the server clock in two static
 * fields, and currentTimeMillis uses them to shift the local clock. The static converters move
 * between epoch milliseconds and "yyyy-MM-ddTHH:mm:ssZ" UTC strings.
 */
package com.syterix.mylibaquapaas;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AquaPaas {
	private static Logger Log = Logger.getLogger(AquaPaas.class);
	public static final String rootPath = "/aquapaas/rest";
	/**
	 * Three full paths under rootPath: /aquapaas/rest/order, /aquapaas/rest/coupon and
	 * /aquapaas/rest/ticket.
	 */
	public static final String[] transactionReqs = new String[] { (new StringBuilder(rootPath)).append("/order").toString(),
			(new StringBuilder(rootPath)).append("/coupon").toString(), (new StringBuilder(rootPath)).append("/ticket").toString() };
	public static final String X_AQUA_DEVICE_MODEL_MOBILE = "mobile";
	public static final String X_AQUA_DEVICE_MODEL_TV = "tv";
	public static final String X_AQUA_DEVICE_MODEL_UNKNOWN = "unknown";
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * Shared by synchronizationSysTime and checkUserNameExist, and sized at four threads per
	 * available processor, so a 4-core device gets 16 threads.
	 */
	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(cpuCount * 4, new MyDefaultThreadFactory("aquaPaas"));
	/**
	 * Created in the default time zone and shared by the static converters, which are synchronized
	 * on the class because SimpleDateFormat keeps mutable state between calls.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Server time in ms at the last sync, paired with the local system time at that moment; 0 here
	 * means no usable sync yet.
	 */
	private static long SynchronizationTime = 0;
	private static long SynchronizationSystemTime = 0;

	/**
	 * 
	 * @return 与服务器时间同步后的当前时间（未同步时为系统时间）
	 */
	public static long currentTimeMillis() {
		// Adds the locally elapsed time since the sync to the server time. For example, server
		// 1,000,000 synced at local 400,000 with local now 500,000 gives 1,100,000.
		return SynchronizationTime == 0 ? System.currentTimeMillis() : System.currentTimeMillis() - SynchronizationSystemTime + SynchronizationTime;
	}

	//开发者信息
	public String ipAddress = null;
	public String transactionIpAddress = null;
	public String wedoIPAddress = null;
	public String appKey = null;
	public String appSecret = null;
	//终端设备信息
	public String deviceModel = null;
	public String deviceName = null;
	public String devicePlatform = null;
	public String deviceType = null;
	public String deviceMAC  = null;
	public AquaPaas() {
	}
	public AquaPaas(String aquaPaasAddress, String transactionAddress, String wedo, String keyString, String secretString, String deviceModelString) throws Exception {
		if(TextUtils.isEmpty(aquaPaasAddress) || TextUtils.isEmpty(keyString) || TextUtils.isEmpty(secretString) || TextUtils.isEmpty(deviceModelString)) throw new Exception("Some parameters are wrong.");
		if (!aquaPaasAddress.toLowerCase().startsWith("http")) {
			ipAddress = (new StringBuilder("http://")).append(aquaPaasAddress).toString();
		} else {
			ipAddress = aquaPaasAddress;
		}
		if (!TextUtils.isEmpty(transactionAddress) && !transactionAddress.toLowerCase().startsWith("http")) {
			transactionIpAddress = (new StringBuilder("http://")).append(transactionAddress).toString();
		} else {
			transactionIpAddress = transactionAddress;
		}
		if (!TextUtils.isEmpty(wedo) && !wedo.toLowerCase().startsWith("http")) {
			wedoIPAddress = (new StringBuilder("http://")).append(wedo).toString();
		} else {
			wedoIPAddress = wedo;
		}
		appKey = keyString;
		appSecret = secretString;
		deviceModel = deviceModelString;
	};
	/**
	 * 
	 * @param longTime
	 *            本地时间毫秒数
	 * @return yyyy-MM-ddTHH:mm:ssZ格式的UTC时间字符串
	 */
	public static synchronized String LongTimeToAquaTime(long longTime) {
		String resString = null;
		// Non-positive input yields null.
		if (longTime > 0) {
			// Shifting back by the current zone and DST offset makes the local-zone formatter
			// print UTC wall time. At UTC+8 (28,800,000 ms), a local 16:00:00 prints as 08:00:00
			// and is returned as "...T08:00:00Z".
			long millis = longTime
					- (Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar
							.getInstance().get(Calendar.DST_OFFSET));
			resString = (dateFormat.format(new Date(millis))).replace(" ", "T") + "Z";
		}
		return resString;
	}
	/**
	 * Applies the constructor's validation and http prefixing to an existing instance; device
	 * name, platform, type and MAC are left untouched.
	 */
	public void setData(String aquaPaasAddress, String transactionAddress, String wedo, String keyString, String secretString, String deviceModelString) throws Exception {
		if(TextUtils.isEmpty(aquaPaasAddress) || TextUtils.isEmpty(keyString) || TextUtils.isEmpty(secretString) || TextUtils.isEmpty(deviceModelString)) throw new Exception("Some parameters are wrong.");
		if (!aquaPaasAddress.toLowerCase().startsWith("http")) {
			ipAddress = (new StringBuilder("http://")).append(aquaPaasAddress).toString();
		} else {
			ipAddress = aquaPaasAddress;
		}
		if (!TextUtils.isEmpty(transactionAddress) && !transactionAddress.toLowerCase().startsWith("http")) {
			transactionIpAddress = (new StringBuilder("http://")).append(transactionAddress).toString();
		} else {
			transactionIpAddress = transactionAddress;
		}
		if (!TextUtils.isEmpty(wedo) && !wedo.toLowerCase().startsWith("http")) {
			wedoIPAddress = (new StringBuilder("http://")).append(wedo).toString();
		} else {
			wedoIPAddress = wedo;
		}
		appKey = keyString;
		appSecret = secretString;
		deviceModel = deviceModelString;
	}
	/**
	 * After this, isEmpty returns true until setData is called again.
	 */
	public void clear() {
		ipAddress = null;
		transactionIpAddress = null;
		wedoIPAddress = null;
		appKey = null;
		appSecret = null;
		deviceModel = null;
		deviceName = null;
		devicePlatform = null;
		deviceType = null;
		deviceMAC = null;
	}
	public static JSONObject getX_Aqua_Device(AquaPaas aquaPaas) {
		return getX_Aqua_Device(aquaPaas.deviceName, aquaPaas.devicePlatform, aquaPaas.deviceType, aquaPaas.deviceModel, aquaPaas.deviceMAC);
	}
	public static JSONObject getX_Aqua_Device(String deviceModel) {
		return getX_Aqua_Device(null, null, null, deviceModel ,null);
	}
	/**
	 * Empty arguments fall back to device values: name becomes MANUFACTURER_BRAND, platform
	 * "android", type PRODUCT_MODEL, and mac the WLAN address from DeviceUtils. Model is put as
	 * given. A JSONException is only logged, so the object may come back partly filled.
	 */
	public static JSONObject getX_Aqua_Device(String deviceName, String devicePlatform, String deviceType, String deviceModel, String deviceMAC) {
		JSONObject mAqua_Device = new JSONObject();
		try {
			mAqua_Device.put("name", TextUtils.isEmpty(deviceName) ? (new StringBuilder((Build.MANUFACTURER != null ? Build.MANUFACTURER : "")).append("_").append((Build.BRAND != null ? Build.BRAND : ""))).toString() : deviceName);
			mAqua_Device.put("platform", TextUtils.isEmpty(devicePlatform) ? "android" : devicePlatform);
			mAqua_Device.put("type", TextUtils.isEmpty(deviceType) ? (new StringBuilder((Build.PRODUCT != null ? Build.PRODUCT : "")).append("_").append((Build.MODEL != null ? Build.MODEL : "")).toString()) : deviceType);
			mAqua_Device.put("model", deviceModel);
			mAqua_Device.put("mac", TextUtils.isEmpty(deviceMAC) ? DeviceUtils.getWLANMACAddress() : deviceMAC);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}
		return mAqua_Device;
	}
	/**
	 * 
	 * @param longTime
	 * @return 当天本地0点对应的UTC时间字符串
	 */
	public static synchronized String LongTimeToAquaTimeDay(long longTime) {
		// Returns null for non-positive input, or the unconverted local "yyyy-MM-dd 00:00:00" if
		// reparsing fails.
		String resString = null;
		if (longTime > 0) {
			resString = dateFormat.format(new Date(longTime));
			// The first 11 characters are "yyyy-MM-dd " including the space, so this sets the
			// clock part to local midnight before converting to UTC. At UTC+8 that prints as
			// 16:00:00 of the previous day.
			resString = resString.substring(0, 11) + "00:00:00";
			try {
				long millis = dateFormat.parse(resString).getTime();
				millis -= Calendar.getInstance().get(Calendar.ZONE_OFFSET)
						+ Calendar.getInstance().get(Calendar.DST_OFFSET);
				resString = dateFormat.format(new Date(millis));
				resString = resString.replace(" ", "T");
				resString += "Z";
			} catch (ParseException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
		}
		return resString;
	}

	/**
	 * 
	 * @param longTime
	 * @return yyyy-MM-dd HH:mm:ss格式的本地时间字符串
	 */
	public static synchronized String LongTimeToTime(long longTime) {
		String resString = null;
		if (longTime > 0) {
			// Resets the shared formatter's zone to the device default first, so the result is
			// local wall time.
			dateFormat.setTimeZone(TimeZone.getDefault());
			resString = dateFormat.format(new Date(longTime));
		}
		return resString;
	}

	/**
	 * 
	 * @param longTime
	 * @return 当天本地23:59:59对应的UTC时间字符串
	 */
	public static synchronized String LongTimeToAquaTimeDayNight(long longTime) {
		String resString = null;
		if (longTime > 0) {
			resString = dateFormat.format(new Date(longTime));
			// Same steps as LongTimeToAquaTimeDay but with the last second of the local day; at
			// UTC+8 this becomes 15:59:59 UTC of the same date.
			resString = resString.substring(0, 11) + "23:59:59";
			try {
				long millis = dateFormat.parse(resString).getTime();
				millis -= Calendar.getInstance().get(Calendar.ZONE_OFFSET)
						+ Calendar.getInstance().get(Calendar.DST_OFFSET);
				resString = dateFormat.format(new Date(millis));
				resString = resString.replace(" ", "T");
				resString += "Z";
			} catch (ParseException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
		}
		return resString;
	}

	/**
	 * 
	 * @param dateString
	 *            1970-01-01T00:45:50Z格式的时间
	 * @return 格林威治时间
	 */
	public static long strDateToLong(String dateString) {
		// Returns 0 for empty input or any parse failure.
		if (!TextUtils.isEmpty(dateString)) {
			// A trailing z or Z marks UTC. The text is parsed as if local, which lands early by
			// the local offset, so that offset is added back.
			if (dateString.toLowerCase().endsWith("z")) {
				String time = new String(dateString);
				time = time.substring(0, time.length() - 1).replace("T",
						" ");
				String templateString = "yyyy-MM-dd HH:mm:ss";
				// Characters past the 19 of "yyyy-MM-dd HH:mm:ss" are parsed as fractional
				// seconds, with one S added per extra character.
				if(time.length() > 19) {
					templateString += ".";
					for(int i = 19;i < time.length();i++) {
						templateString += "S";
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat(templateString);
				try {
					long millis = sdf.parse(time).getTime();
					millis += Calendar.getInstance().get(Calendar.ZONE_OFFSET)
							+ Calendar.getInstance().get(Calendar.DST_OFFSET);
					return millis;
				} catch (ParseException e1) {
					ConfigureLog4J.printStackTrace(e1, Log);
				}
			} else if (dateString.lastIndexOf("+") == dateString.length() - 5
					|| dateString.lastIndexOf("-") == dateString.length() - 5) {
				String dayString = dateString.substring(dateString.length() - 5);
				String type = dayString.substring(0, 1);
				String hour = dayString.substring(1, 3);
				String min = dayString.substring(3, 5);
				long deffTime = 0;
				// For "+0800" this gives (8 * 3600 + 0 * 60) * 1000 = 28,800,000 ms, kept positive
				// for + and negated for -.
				deffTime += Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(min) * 60;
				deffTime *= 1000;
				if (type.equals("+"))
					deffTime = 0 + deffTime;
				else
					deffTime = 0 - deffTime;

				String time = new String(dateString);
				time = time.substring(0, time.length() - 5).replace("T", " ");
				String templateString = "yyyy-MM-dd HH:mm:ss";
				if(time.length() > 19) {
					templateString += ".";
					for(int i = 19;i < time.length();i++) {
						templateString += "S";
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat(templateString);
				try {
					long millis = sdf.parse(time).getTime();
					// Removing the stated offset and adding the local one yields the true instant;
					// when both offsets are +0800 they cancel.
					millis -= deffTime;
					millis += Calendar.getInstance().get(Calendar.ZONE_OFFSET)
							+ Calendar.getInstance().get(Calendar.DST_OFFSET);
					return millis;
				} catch (ParseException e1) {
					ConfigureLog4J.printStackTrace(e1, Log);
				}
			} else {
				// With no zone marker, the string is taken as local time.
				String time = new String(dateString);
				time = time.replace("T", " ");
				String templateString = "yyyy-MM-dd HH:mm:ss";
				if(time.length() > 19) {
					templateString += ".";
					for(int i = 19;i < time.length();i++) {
						templateString += "S";
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat(templateString);
				try {
					return sdf.parse(time).getTime();
				} catch (ParseException e1) {
					ConfigureLog4J.printStackTrace(e1, Log);
				}
			}
		}
		return 0;
	}
	/**
	 * Checks only the four fields the constructor requires, not the transaction or second address.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(deviceModel);
	}
	/**
	 * Fetches the server's general configuration to learn its clock. With isSync true the request
	 * runs on the calling thread; otherwise it runs on fixedThreadPool while this thread waits.
	 * Returns true for any positive HTTP status, errors included. The clock changes only on a 2xx
	 * JSON reply with a non-null server_time.
	 */
	public boolean synchronizationSysTime(boolean isSync) {
		xhr.xhrParameter xhrParameter = new xhr.xhrParameter();
		// This single timestamp goes into both the query and the signed text, so the two agree.
		final String timestamp = LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());
		xhrParameter.url = this.ipAddress + "/aquapaas/rest/configuration/general?";
		xhrParameter.url += "app_key=" + UrlDeal.encodeURIComponent(appKey);
		xhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
		final ArrayList<Map<String, String>> header_Fields = new ArrayList<Map<String, String>>();
		Map<String, String> connection = new HashMap<String, String>();
		connection.put("field", "connection");
		connection.put("value", "Keep-Alive");
		header_Fields.add(connection);
		Map<String, String> accept = new HashMap<String, String>();
		accept.put("field", "Accept");
		accept.put("value", "application/json,text/plain");
		header_Fields.add(accept);
		Map<String, String> contentType = new HashMap<String, String>();
		contentType.put("field", "Content-Type");
		contentType.put("value", "application/json");
		header_Fields.add(contentType);
		final String words = "get" + "/aquapaas/rest/configuration/general?" + "app_key:" + this.appKey;
		// The signed text is e.g.
		// get/aquapaas/rest/configuration/general?app_key:<key>:timestamp:<timestamp>, URL-encoded
		// as a whole and then lowercased.
		String stringToSign = UrlDeal.encodeURIComponent(words + ":timestamp:" + timestamp).toLowerCase();
		Log.info("synchronizationSysTime:stringToSign="+stringToSign);
		String sign = "";
		// If signing throws, the exception is logged and the request is still sent with an empty
		// x-aqua-sign value.
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(this.appSecret.getBytes("UTF-8"), "HmacSHA1"));
			sign = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (UnsupportedEncodingException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		} catch (InvalidKeyException e2) {
			ConfigureLog4J.printStackTrace(e2, Log);
		}
		Log.info("synchronizationSysTime:sign="+sign);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("field", "x-aqua-sign");
		signMap.put("value", sign);
		header_Fields.add(signMap);
		xhrParameter.requestHeaders = header_Fields;
		xhrParameter.method = "GET";
		xhrParameter.async = false;
		xhrParameter.connectTimeout = 2000;
		xhrParameter.readTimeout = 2000;
		xhrParameter.connectTimeoutRetryTime = 1;
		xhr.xhrResponse response = null;
		if(isSync) {
			response = xhr.requestToServer(xhrParameter);
		}
		else {
			Message mMessage = new Message();
			// The lock is held while the task is queued and is released only inside wait(). A
			// worker notifying on this same message therefore cannot notify before this thread
			// waits.
			synchronized (mMessage) {
				fixedThreadPool.execute(new MyRunnable(xhrParameter, mMessage) {
					@Override
					public void run() {
						xhr.xhrResponse response;
						xhr.xhrParameter xhrParameter = (xhr.xhrParameter) obj;
						response = xhr.requestToServer(xhrParameter);
						synchronized (this.response) {
							this.response.obj = response;
							this.response.what = 1;
							this.response.notifyAll();
						}
					}
				});
				try {
					// Waits at most 10000 * 3 = 30,000 ms. If the wait times out or is
					// interrupted, obj may still be null, leaving response null and the method
					// returning false.
					mMessage.wait(10000 * 3);
					response = (xhr.xhrResponse) mMessage.obj;
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		boolean ret = false;
		if(response != null && response.code > 0) {
			ret = true;
		}
		if(response != null && response.code >= 200 && response.code <300) {
			if (!TextUtils.isEmpty(response.result)) {
				try {
					JSONObject rootObject = new JSONObject(response.result);
					if (rootObject.has("server_time") && !rootObject.isNull("server_time")) {
						// An unparseable server_time stores 0 here, so currentTimeMillis falls
						// back to the plain system clock.
						SynchronizationTime = strDateToLong(rootObject.getString("server_time"));
						SynchronizationSystemTime = System.currentTimeMillis();
						TimeUtil.aquaTimeSynchronization(SynchronizationTime);
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}
	/**
	 * 
	 * @param name
	 *            要检查的用户名，结果的HTTP状态码通过wHandler的Message.what返回
	 */
	public synchronized void checkUserNameExist(String name, final Handler wHandler) {
		if(name != null && name.length() > 0) {
			MyRunnable request = new MyRunnable(name, wHandler) {
				@Override
				public void run() {
					String name = (String) this.obj;
					final String timestamp = LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());
					xhr.xhrParameter xhrParam = new xhr.xhrParameter();
					xhrParam.method = "GET";
					xhrParam.url = ipAddress + (new StringBuilder(rootPath)).append("/users/user_name/").append(UrlDeal.encodeURIComponent(name)).append("?").toString();
					xhrParam.url += "app_key=" + UrlDeal.encodeURIComponent(appKey);
					xhrParam.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);
					final ArrayList<Map<String, String>> header_Fields = new ArrayList<Map<String, String>>();
					Map<String, String> connection = new HashMap<String, String>();
					connection.put("field", "connection");
					connection.put("value", "Keep-Alive");
					header_Fields.add(connection);
					// The name is encoded the same way here and in the URL path, so the signed
					// text matches the request.
					final String words = "get" + "/aquapaas/rest/users/user_name/" + UrlDeal.encodeURIComponent(name) + "?" + "app_key:" + appKey;
					String stringToSign = UrlDeal.encodeURIComponent(words + ":timestamp:" + timestamp).toLowerCase();
					String sign = "";
					try {
						Mac mac = Mac.getInstance("HmacSHA1");
						mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
						sign = Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
					} catch (NoSuchAlgorithmException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} catch (UnsupportedEncodingException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					} catch (InvalidKeyException e2) {
						ConfigureLog4J.printStackTrace(e2, Log);
					}
					Map<String, String> signMap = new HashMap<String, String>();
					signMap.put("field", "x-aqua-sign");
					signMap.put("value", sign);
					header_Fields.add(signMap);
					xhrParam.requestHeaders = header_Fields;
					xhrParam.async = false;
					xhr.xhrResponse response = xhr.requestToServer(xhrParam);
					Message msg = new Message();
					if(response != null) {
						msg.what = response.code;
					}
					wHandler.sendMessage(msg);
				}
			};
			fixedThreadPool.execute(request);
		}
	}
}
