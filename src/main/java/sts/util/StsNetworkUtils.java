/*
 * Networking helpers shared by both request types: one lazily built OkHttpClient, mapping of IO
 * failures to error codes, UTF-8 URL encoding, and working out the target URL and Host header from
 * an STSConfig.
 */
package sts.util;

import android.text.TextUtils;

import com.nornezo.stshelper.Iinterface.StsServerInterface;
import com.nornezo.stshelper.bean.ProxyUrlInfo;
import com.nornezo.stshelper.bean.STSConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ConnectTimeoutException;

public class StsNetworkUtils {

	public static OkHttpClient client;

	/**
	 * Created on first use and reused by later calls.
	 */
	public static OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient.Builder().build();
		}
		return client;
	}

	/**
	 * Codes are 0101 for other or null exceptions, 0104 for socket or connect timeouts, 0103 for
	 * DNS failure and 0105 for refused connections; a null server drops the report.
	 */
	public static void notifyFailure(IOException e, StsServerInterface server) {
		if (server == null) {
			return;
		}
		String msg = "网络错误";
		String code = "0101";
		if (e == null) {
			msg = "网络错误, exception = null";
		} else {
			if (e instanceof SocketTimeoutException) {
				code = "0104";
				msg = "服务器响应超时，SocketTimeout";
			} else if (e instanceof ConnectTimeoutException) {
				code = "0104";
				msg = "服务器请求超时，ConnectTimeout";
			} else if (e instanceof UnknownHostException) {
				code = "0103";
				msg = "服务器地址DNS无法解析，UnknownHost";
			} else if (e instanceof ConnectException) {
				code = "0105";
				msg = "服务器无法连接，ConnectException";
			}
			e.printStackTrace();
		}
		server.getTokenFailed(code, msg);
	}

	public static String urlEncode(String value) {
		if (value == null) {
			// Null input and an encoding failure both yield an empty string, so callers never
			// receive null.
			return "";
		}
		try {
			// Uses form-style encoding: a space becomes '+' and ':' becomes %3A.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static ProxyUrlInfo getProxyUrlInfo(STSConfig stsConfig) {
		String endPoint = stsConfig.getEndPoint();
		String proxyAddr = stsConfig.getProxyAddr();
		int proxyPort = stsConfig.getProxyPort();

		// Any scheme is stripped from the endpoint and written back to the config, so later calls
		// see the bare host; the scheme used comes only from isHttpsEnable.
		boolean endPointHasScheme = endPoint.startsWith("http");
		String scheme = "https://";
		if (endPointHasScheme) {
			endPoint = endPoint.replace("http://", "").replace("https://", "");
			stsConfig.setEndPoint(endPoint);
		}
		boolean httpsEnable = stsConfig.isHttpsEnable();
		if (!httpsEnable) {
			scheme = "http://";
		}

		if (!TextUtils.isEmpty(proxyAddr) && proxyPort > 0) {
			boolean proxyHasScheme = proxyAddr.startsWith("http");
			String url;
			if (proxyHasScheme) {
				url = proxyAddr;
			} else {
				url = scheme + proxyAddr;
			}

			url = url + ":" + proxyPort;
			return new ProxyUrlInfo(true, endPoint, url);
		} else if (TextUtils.isEmpty(proxyAddr) && proxyPort == 0) {
			// wasu.sts.url (unset by default) sends the request elsewhere, naming the endpoint as its Host.
			String url = System.getProperty("wasu.sts.url");
			// Without the property, the URL is the scheme plus the bare endpoint, and isProxy
			// stays false, so no Host header is added.
			return url == null ? new ProxyUrlInfo(false, endPoint, scheme + endPoint) : new ProxyUrlInfo(true, endPoint, url);
		} else {
			// Reached when only one of address and port is set, or when the address is empty and
			// the port is negative.
			throw new IllegalArgumentException("proxyAddr and proxyPort must be set at same!");
		}
	}
}
