/*
 * Turns server error codes and network exceptions into SDK error codes and delivers results to
 * caller callbacks. Success and failure callbacks are posted to a Handler on the main looper, so
 * they run on the UI thread no matter which OkHttp thread produced them. Failures are logged first
 * and, inside the posted task, also sent to ErrorReporter. The Handler is created in getInstance,
 * so posting relies on getInstance having run. The UPM and play-URL error paths also turn off
 * third-party redirect on the IP provider before reporting.
 */
package live.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import live.text.StringUtils2;
import live.api.LiveRequests;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 错误处理
 */
public class ErrorHandler {
	
	/**
	 * Created lazily by getInstance, without synchronization.
	 */
	public static ErrorHandler instance;
	/**
	 * Main-looper handler used by every method that posts to callbacks; it stays null until the
	 * first getInstance call.
	 */
	public static Handler mainHandler;
	
	public static ErrorHandler getInstance() {
		if (instance == null) {
			instance = new ErrorHandler();
		}
		
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		
		return instance;
	}
	
	/**
	 * 处理UPM返回的错误
	 *
	 * @param module       模块名称
	 * @param errCode      错误码
	 * @param errMsg       错误信息
	 */
	public void dealUpmError(String module, int errCode, String errMsg, final WasuSDK.onQueryResult queryResult) {
		
		// The default code is built by WErrdef from 0202 and the server code. The branches below
		// replace it with a fixed code for specific server values; for example, server code 109
		// becomes 0207 and 1001 becomes 0214.
		String globalErrCode = WErrdef.generalErrCode("0202", "" + errCode);
		// Third-party redirect is switched off before any UPM error is reported.
		LiveRequests.getIpProvider().setRedirectThird(false);
		if (errCode == 109) {
			globalErrCode = "0207";
		} else if (errCode == 104) {
			globalErrCode = "0208";
		} else if (errCode == 21) {
			SdkLog.logInfo("服务端21错误！尝试清除本地缓存");
			// Server code 21 also wipes the locally stored preferences before the failure is
			// reported.
			LiveRequests.clearPreferences();
			globalErrCode = "0209";
		} else if (errCode == 103) {
			globalErrCode = "0213";
		} else if (errCode == 1001) {
			globalErrCode = "0214";
		}
		
		SdkLog.logError("dealUPMError, " + module + "失败, code = " + globalErrCode + " ,msg = " + errMsg);
		// Passes an empty second code, so the final code is derived from the mapped value alone.
		reportFailure(module, queryResult, globalErrCode, "", errMsg);
	}
	
	/**
	 * Appends each map entry as a query parameter to a builder made from baseUri, in the map's
	 * iteration order. A null map returns the base string directly.
	 */
	public String buildUrl(Uri baseUri, Map<String, String> extra) {
		if (extra == null) {
			return baseUri.toString();
		}
		
		Uri.Builder builder = baseUri.buildUpon();
		Iterator<String> iterator = extra.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = extra.get(key);
			builder = builder.appendQueryParameter(key, value);
		}
		return builder.build().toString();
	}
	
	/**
	 * Does nothing when the callback is null; otherwise onSuccess runs later on the main thread
	 * with data.
	 */
	public void notifySuccess(final WasuSDK.onQueryResult queryResult, final Object data) {
		if (queryResult != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					queryResult.onSuccess(data);
				}
			});
		}
	}
	
	public void reportFailure(final String module, final WasuSDK.onQueryResult queryResult,
	                          final String code1, final String code2, final String extra) {
		
		// Logging happens on the calling thread even when there is no callback. Reporting to
		// ErrorReporter happens only when a callback exists.
		SdkLog.logError("模块 = " + module + " ， ErrorInfo = " + WErrdef.getLogStr(code1, code2, extra));
		if (queryResult != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ErrorReporter.getInstance().reportError(module, code1, code2, extra);
					// Within the same posted task, the error report is sent before onFailed runs.
					queryResult.onFailed(WErrdef.generalErrCode(code1, code2), extra);
				}
			});
		}
	}
	
	
	/**
	 * 处理网络错误
	 *
	 * @param module       模块名称
	 * @param exception    异常
	 */
	public void handleNetworkError(final WasuSDK.onQueryResult queryResult, String module, IOException exception, boolean isPrimary) {
		// isPrimary chooses between the 01xx and 02xx code families. The default code is kept for
		// a null exception and for the EOF, SSL handshake and other cases that have no dedicated
		// code.
		String errCode1 = isPrimary ? "0101" : "0201";// 网络错误
		String logMsg;
		String errMsg;
		
		if (exception == null) {
			// With a null exception, no device network details are added to the message.
			errMsg = StringUtils2.concat(module, "失败，网络错误, exception = null");
		} else {
			// For example, a SocketTimeoutException with isPrimary false gives code 0210 and a
			// message naming SocketTimeout.
			if (exception instanceof SocketTimeoutException) {// 服务器响应超时，SocketTimeout
				errCode1 = isPrimary ? "0105" : "0210";
				errMsg = StringUtils2.concat(module, "失败，服务器响应超时，SocketTimeout");
			} else if (exception instanceof ConnectTimeoutException) {// 服务器请求超时，ConnectTimeout
				errCode1 = isPrimary ? "0104" : "0204";
				errMsg = StringUtils2.concat(module, "失败，服务器请求超时，ConnectTimeout");
			} else if (exception instanceof UnknownHostException) {
				errCode1 = isPrimary ? "0103" : "0203";
				errMsg = StringUtils2.concat(module, "失败，服务器地址DNS无法解析，UnknownHost");
			} else if (exception instanceof ConnectException) {
				errCode1 = isPrimary ? "0106" : "0211";
				errMsg = StringUtils2.concat(module, "失败，服务器无法连接，ConnectException");
			} else if (exception instanceof EOFException) {
				errMsg = StringUtils2.concat(module, "失败，EOFException");
			} else if (exception instanceof SSLHandshakeException) {
				errMsg = StringUtils2.concat(module, "失败，证书校验错误");
			} else {
				errMsg = StringUtils2.concat(module, "失败，网络其他错误");
			}
			
			// The log text extends the message with the exception message and the LAN and Wi-Fi
			// details. This longer text then replaces errMsg, so callers receive it in onFailed.
			StringBuilder logBuilder = new StringBuilder().append(errMsg)
					.append(" info =").append(exception.getMessage())
					.append(" lan:");
			// The shared NetworkInfoProvider instance is created here if it is absent, before each
			// of its two uses.
			if (NetworkInfoProvider.instance == null) {
				NetworkInfoProvider.instance = new NetworkInfoProvider();
			}
			logBuilder.append(NetworkInfoProvider.instance.getLanInfo(WasuLiveSDK.getInstance().getContext()))
					.append(" wifi:");
			if (NetworkInfoProvider.instance == null) {
				NetworkInfoProvider.instance = new NetworkInfoProvider();
			}
			logMsg = logBuilder.append(NetworkInfoProvider.instance.getWifiInfo(WasuLiveSDK.getInstance().getContext())).toString();
			errMsg = logMsg;
			
			exception.printStackTrace();
		}
		// Logs whether a callback is present, because reportFailure only notifies non-null
		// callbacks.
		SdkLog.logInfo(StringUtils2.newBuilder("result == null ? ").append(queryResult == null).toString());
		reportFailure(module, queryResult, errCode1, "", errMsg);
	}
	
	/**
	 * Always uses the secondary 02xx code family, because isPrimary is passed as false.
	 */
	public void handleNetworkFailure(WasuSDK.onQueryResult queryResult, String module, IOException exception) {
		handleNetworkError(queryResult, module, exception, false);
	}
	
	/**
	 * 上报OBMP播放地址返回码错误
	 */
	public void reportPlayUrlError(String module, int errorCode, String errorMsg, WasuSDK.onQueryResult queryResult) {
		// Like dealUpmError, this first clears third-party redirect. The failure then uses 0199 as
		// the first code and the server code as the second.
		LiveRequests.getIpProvider().setRedirectThird(false);
		SdkLog.logError("obmp 播放地址请求错误: code != 200 or 播放地址data下发为空"
				+ WErrdef.getLogStr("0199", errorCode + "", errorMsg));
		reportFailure(module, queryResult, "0199", errorCode + "", errorMsg);
	}
}
