/*
 * Sends one HTTP request through OkHttp and copies the outcome into an xhr.xhrResponse.
 * requestToServerByOkhttp drives each call. buildOkHttpClient derives a client with timeouts, an
 * optional progress interceptor and the shared cookie jar. buildOkHttpRequest re-encodes the URL
 * and picks a body from the xhrParameter fields. acceptOkHttpResponse reads the reply as text, as
 * a decoded bitmap, or into a file. File uploads run asynchronously through _OkhttpCallback while
 * the calling thread polls for completion or a stop request; all other requests run synchronously
 * inside a retry loop. The static cookie list is shared by every client built with useCookie.
 */
package com.syterix.mylibxhr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 使用okhttp发送XHR请求
 */
public class XHROkhttp {
	private static final Logger Log = Logger.getLogger(XHROkhttp.class);
	/**
	 * In-memory cookie store shared by all requests that set useCookie. The loops that change or
	 * scan it run inside synchronized (cookies), because request threads and OkHttp callback
	 * threads can use it at the same time.
	 */
	private static final ArrayList<Cookie> cookies = new ArrayList<Cookie>();
	/**
	 * Installed only by buildOkHttpClient when useCookie is true. OkHttp calls saveFromResponse
	 * when cookies are parsed from a response, and calls loadForRequest before sending each
	 * request.
	 */
	private static CookieJar cookieJar = new CookieJar() {
		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cks) {
			xhr.printInfoLog("===== saveFromResponse =====\n" + url.toString() + "\ncookie count: " + cks.size()
				+ "\n===== saveFromResponse =====");
			synchronized (cookies) {
				// A new cookie replaces a stored one with the same name, domain and path; other
				// cookies are kept.
				for (Cookie ck : cks) {
					for (int i = cookies.size() - 1; i >= 0; i--) {
						Cookie old = cookies.get(i);
						if (old.name().equals(ck.name()) && old.domain().equals(ck.domain())
							&& old.path().equals(ck.path())) {
							cookies.remove(i);
						}
					}
				}
				// The new cookies are appended only after older matches are removed. A single
				// response listing two cookies with the same name, domain and path therefore keeps
				// both in the list.
				cookies.addAll(cks);
			}
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			xhr.printInfoLog("===== loadForRequest =====\n" + url.toString() + "\ncookie count: " + cookies.size()
				+ "\n===== loadForRequest =====");
			// Matches are copied into a fresh list so OkHttp never iterates the shared list
			// outside the lock. Cookie.matches compares domain, path and the secure flag against
			// the request URL.
			List<Cookie> matched = new ArrayList<Cookie>();
			synchronized (cookies) {
				for (Cookie cookie : cookies) {
					if (cookie.matches(url)) {
						matched.add(cookie);
					}
				}
			}
			return matched;
		}
	};
	/**
	 * Base client whose connection pool and dispatcher are shared by every client derived from it
	 * with newBuilder. It is used unless the caller supplies parameter.client.
	 */
	private static final OkHttpClient okHttpClient = new OkHttpClient();

	/**
	 * Returns a new client derived from parameter.client or the base client; settings not touched
	 * here are inherited. Timeouts are in milliseconds and applied only when positive, so 0 or a
	 * negative value keeps the inherited timeout. The method is static synchronized, so concurrent
	 * callers build their clients one at a time.
	 */
	protected synchronized static OkHttpClient buildOkHttpClient(xhr.xhrParameter parameter,
		xhr.xhrProgress progressCallBack) {
		OkHttpClient client = parameter.client != null ? parameter.client : okHttpClient;
		OkHttpClient.Builder builder = client.newBuilder();
		// The download progress interceptor is skipped for file uploads, whose progress comes from
		// ProgressRequestBody. It is also skipped for saveType 2, whose save loop in
		// acceptOkHttpResponse reports progress itself; with both in place, each download would
		// report progress twice.
		if (progressCallBack != null && parameter.putFile == null && parameter.saveType != 2) {
			builder.addNetworkInterceptor(new ProgressIntercept(progressCallBack, parameter));
		}
		if (parameter.connectTimeout > 0) {
			builder.connectTimeout(parameter.connectTimeout, TimeUnit.MILLISECONDS);
		}
		if (parameter.readTimeout > 0) {
			builder.readTimeout(parameter.readTimeout, TimeUnit.MILLISECONDS);
		}
		if (parameter.writeTimeout > 0) {
			builder.writeTimeout(parameter.writeTimeout, TimeUnit.MILLISECONDS);
		}
		// Without useCookie, the derived client keeps whatever cookie jar its source client has.
		if (parameter.useCookie) {
			builder.cookieJar(cookieJar);
		}
		client = builder.build();
		return client;
	}

	/**
	 * Turns the parameters into a Request. The URL is re-encoded segment by segment, the headers
	 * are copied, and the body is chosen by method and by which put field is set. If a
	 * JSONException is caught, no URL is ever set, and Request.Builder.build() at the end then
	 * throws.
	 */
	protected static Request buildOkHttpRequest(xhr.xhrParameter parameter,
		final xhr.xhrProgress progressCallBack) {
		Request.Builder builder = new Request.Builder();
		try {
			String newUrl;
			// A URL containing no slash at all is passed through unchanged.
			if (parameter.url.indexOf("/") < 0) {
				newUrl = parameter.url;
			} else {
				String url = parameter.url, head = "";
				if (parameter.url.indexOf("://") >= 0) {
					head = parameter.url.substring(0, parameter.url.indexOf("://") + 3);
					url = parameter.url.substring(parameter.url.indexOf("://") + 3);
				}
				// Everything up to and including the first slash after the scheme is copied
				// unencoded. A URL with a scheme but no slash after it is kept whole by the else
				// branch.
				if (url.indexOf("/") >= 0) {
					newUrl = head + url.substring(0, url.indexOf("/") + 1);
					url = url.substring(url.indexOf("/") + 1);
					do {
						// A slash counts as a path separator only when it comes before the first
						// '?'. Slashes inside the query are left for the query loop.
						if (url.indexOf("/") >= 0 && (url.indexOf("?") < 0 || url.indexOf("/") < url.indexOf("?"))) {
							String urlSub = url.substring(0, url.indexOf("/"));
							newUrl += (UrlDeal.encodeURIComponent(urlSub) + "/");
							url = url.substring(url.indexOf("/") + 1);
						} else if (url.indexOf("?") >= 0) {
							String urlSub = url.substring(0, url.indexOf("?"));
							// A ";jsessionid=" path parameter is kept raw, and only the segment
							// text before it is encoded. When the segment starts with it, the
							// whole segment is kept raw.
							if (urlSub.indexOf(";jsessionid=") >= 0) {
								int urlInd = urlSub.indexOf(";jsessionid=");
								if (urlInd > 0) {
									newUrl += (UrlDeal.encodeURIComponent(urlSub.substring(0,
										urlSub.indexOf(";jsessionid="))) + urlSub.substring(urlSub
										.indexOf(";jsessionid=")) + "?");
								} else {
									newUrl += (urlSub + "?");
								}
							} else {
								newUrl += (UrlDeal.encodeURIComponent(urlSub) + "?");
							}
							// The break leaves url holding only the query string, which the next
							// loop splits on '&'. A final segment with no '?' instead clears url,
							// so neither loop runs again.
							url = url.substring(url.indexOf("?") + 1);
							break;
						} else {
							// Final path segment with no query, handled with the same jsessionid
							// rule as above. When the marker is at index 0, url is appended
							// unchanged.
							if (url.indexOf(";jsessionid=") >= 0) {
								if (url.indexOf(";jsessionid=") > 0) {
									url = UrlDeal.encodeURIComponent(url.substring(0, url.indexOf(";jsessionid=")))
										+ url.substring(url.indexOf(";jsessionid="));
								}
							} else {
								url = UrlDeal.encodeURIComponent(url);
							}
							newUrl += url;
							url = "";
						}
					} while (!TextUtils.isEmpty(url));
					// Each '&'-separated pair has its key and value encoded apart. A pair whose
					// split on '=' does not give exactly two parts, such as "a=b=c" or "a=", is
					// encoded whole, '=' included. A query ending in '&' keeps that trailing '&',
					// because the emptied url ends the loop.
					if (!TextUtils.isEmpty(url)) {
						do {
							String _url = "";
							if (url.indexOf("&") >= 0) {
								String urlSub = url.substring(0, url.indexOf("&"));
								if (urlSub.indexOf("=") >= 0) {
									String args[] = urlSub.split("=");
									if (args.length == 2) {
										_url = UrlDeal.encodeURIComponent(args[0]) + "="
											+ UrlDeal.encodeURIComponent(args[1]);
									} else {
										_url = UrlDeal.encodeURIComponent(urlSub);
									}

								} else {
									_url = UrlDeal.encodeURIComponent(urlSub);
								}
								url = url.substring(url.indexOf("&") + 1);
								newUrl += _url;
								newUrl += "&";

							} else if (url.indexOf("=") >= 0) {
								String args[] = url.split("=");
								if (args.length == 2) {
									url = UrlDeal.encodeURIComponent(args[0]) + "="
										+ UrlDeal.encodeURIComponent(args[1]);
								}
								newUrl += url;
								url = "";
							} else {
								url = UrlDeal.encodeURIComponent(url);
								newUrl += url;
								url = "";
							}
						} while (!TextUtils.isEmpty(url));
					}
				} else {
					newUrl = head + url;
				}
			}
			// For GET and HEAD, putData becomes query parameters rather than a body, joined with
			// '?' or '&' depending on whether the URL already has a query. Example: ".../p?a=1"
			// with putData {"b":"2"} becomes ".../p?a=1&b=2". Values go through getString, so
			// numbers and booleans are sent as their string forms.
			if (parameter.putData != null
				&& (parameter.method.equals("GET") || parameter.method.equals("HEAD"))) {
				if (!newUrl.contains("?")) {
					newUrl += "?";
				} else {
					newUrl += "&";
				}
				JSONArray names = parameter.putData.names();
				// names() is null for an empty putData, so the URL then ends with the bare '?' or
				// '&' added above.
				for (int i = 0; names != null && i < names.length(); i++) {
					if (i > 0) {
						newUrl += "&";
					}
					newUrl += (UrlDeal.encodeURIComponent(names.getString(i)) + "=" + UrlDeal
						.encodeURIComponent(parameter.putData.getString(names.getString(i))));
				}
			}
			builder.url(newUrl);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		boolean multipart = false;
		String mediaType = null;
		// Headers are set with header(), so a later entry with the same field replaces an earlier
		// one. A field equal to "Content-Type", case included, also sets the media type for any
		// body built below. Only the exact value "multipart/form-data" switches to a multipart
		// body.
		if (parameter.requestHeaders != null) {
			for (int i = 0; i < parameter.requestHeaders.size(); i++) {
				if (parameter.requestHeaders.get(i).get("field").equals("Content-Type")) {
					mediaType = parameter.requestHeaders.get(i).get("value");
					if (mediaType.equals("multipart/form-data")) {
						multipart = true;
					}
				}
				builder.header(parameter.requestHeaders.get(i).get("field"),
					parameter.requestHeaders.get(i).get("value"));
			}
		}
		// saveType 2 sends a browser-style accept header. Header names compare case-insensitively
		// in OkHttp, so this replaces any Accept header copied above.
		if (parameter.saveType == 2) {
			builder.header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		}
		// Any method other than the five handled here leaves the builder's default method, which
		// is GET.
		if (parameter.method.equals("GET")) {
			builder.get();
		} else if (parameter.method.equals("HEAD")) {
			builder.head();
		} else if (parameter.method.equals("DELETE")) {
			builder.delete();
		} else if (parameter.method.equals("PUT") || parameter.method.equals("POST")) {
			// Multipart fields are read from putData as strings through JSONUtils. An "operation"
			// key is held back and appended as the last part, after all other fields.
			if (multipart) {
				MultipartBody.Builder mBuilder = new MultipartBody.Builder();
				mBuilder.setType(MediaType.parse("multipart/form-data"));
				if (parameter.putData != null) {
					String operation = null;
					JSONArray names = parameter.putData.names();
					for (int i = 0; i < names.length(); i++) {
						if (JSONUtils.getString(names, i).equals("operation")) {
							operation = JSONUtils.getString(parameter.putData, JSONUtils.getString(names, i));
						} else {
							mBuilder.addFormDataPart(JSONUtils.getString(names, i),
								JSONUtils.getString(parameter.putData, JSONUtils.getString(names, i)));
						}
					}
					if (operation != null) {
						mBuilder.addFormDataPart("operation", operation);
					}
				}
				MultipartBody requestBody = mBuilder.build();
				if (parameter.method.equals("PUT")) {
					builder.put(requestBody);
				} else if (parameter.method.equals("POST")) {
					builder.post(requestBody);
				}
			} else {
				// Without multipart, putData wins, then putArrayData, then putStringData. Only
				// when all three are null are putBitmap, putFile, putBodyData and putBodyString
				// tried, in that order. When none is set, an empty text body is sent, since OkHttp
				// requires a body for PUT and POST.
				if (parameter.putData != null || parameter.putArrayData != null || parameter.putStringData != null) {
					RequestBody requestBody = null;
					if (parameter.putData != null) {
						requestBody = RequestBody.create(MediaType
							.parse(mediaType == null ? "application/json" : mediaType), parameter.putData.toString());
					} else if (parameter.putArrayData != null) {
						requestBody = RequestBody.create(MediaType
							.parse(mediaType == null ? "application/json" : mediaType), parameter.putArrayData
							.toString());
					} else if (parameter.putStringData != null) {
						requestBody = RequestBody.create(MediaType.parse(mediaType == null ? "text/plain" : mediaType),
							parameter.putStringData);
					}
					if (parameter.method.equals("PUT")) {
						builder.put(requestBody);
					} else if (parameter.method.equals("POST")) {
						builder.post(requestBody);
					}

				} else {
					if (parameter.putBitmap != null) {
						BitmapRequestBody requestBody = new BitmapRequestBody(parameter.putBitmap);
						if (parameter.method.equals("PUT")) {
							builder.put(requestBody);
						} else if (parameter.method.equals("POST")) {
							builder.post(requestBody);
						}
					} else if (parameter.putFile != null) {
						// For a 100-byte file these headers read "Content-Length: 100" and
						// "Content-Range: bytes 0-100/100". Without a Content-Type header the file
						// body carries no media type.
						builder.header("Content-Length", parameter.putFile.length() + "");
						builder.header("Content-Range", "bytes 0-" + parameter.putFile.length() + "/"
							+ parameter.putFile.length());
						RequestBody requestBody = RequestBody.create(mediaType == null ? null : MediaType.parse(mediaType), parameter.putFile);
						// Only file and byte-array bodies get upload progress; JSON, string and
						// bitmap bodies report none.
						if (progressCallBack != null) {
							requestBody = new ProgressRequestBody(requestBody, progressCallBack, parameter);
						}
						if (parameter.method.equals("PUT")) {
							builder.put(requestBody);
						} else if (parameter.method.equals("POST")) {
							builder.post(requestBody);
						}
					} else if (parameter.putBodyData != null) {
						RequestBody requestBody = RequestBody.create(MediaType
							.parse(mediaType == null ? "application/octet-stream" : mediaType), parameter.putBodyData);
						if (progressCallBack != null) {
							requestBody = new ProgressRequestBody(requestBody, progressCallBack, parameter);
						}
						if (parameter.method.equals("PUT")) {
							builder.put(requestBody);
						} else if (parameter.method.equals("POST")) {
							builder.post(requestBody);
						}
					} else if (!TextUtils.isEmpty(parameter.putBodyString)) {
						RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType == null ? "text/plain"
							: mediaType), parameter.putBodyString);
						if (parameter.method.equals("PUT")) {
							builder.put(requestBody);
						} else if (parameter.method.equals("POST")) {
							builder.post(requestBody);
						}
					} else {
						RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType == null ? "text/plain"
							: mediaType), "");
						if (parameter.method.equals("PUT")) {
							builder.put(requestBody);
						} else if (parameter.method.equals("POST")) {
							builder.post(requestBody);
						}
					}
				}
			}
		}
		return builder.build();
	}

	/**
	 * Fills the given xhrResponse and returns that same object. On success, saveType 0 reads the
	 * body as a string, 1 decodes a Bitmap, and 2 streams it to a file; on a non-success code the
	 * error body is read as text. The response is closed in finally whatever happens, and
	 * exceptions are logged, not thrown. beforeRequst and requstTime are durations used only in
	 * the log.
	 */
	protected static xhr.xhrResponse acceptOkHttpResponse(xhr.xhrParameter parameter, Response response,
		File saveFile, final xhr.xhrProgress progressCallBack, xhr.isStop _isStop,
		xhr.xhrResponse xhrResponse, long beforeRequst, long requstTime, int retryTime) {
		try {
			long afterParse = System.currentTimeMillis();
			if (response.isSuccessful()) {
				xhrResponse.code = response.code();
				Headers headers = response.headers();
				if (headers != null) {
					xhrResponse.headerFields = headers.toMultimap();
				}
				InputStream inputStream = null;
				ResponseBody body = response.body();
				try {
					if (body != null) {
						// contentLength is -1 when the server sends no length.
						xhrResponse.contentLength = body.contentLength();
						Log.info("response.contentLength=" + xhrResponse.contentLength);
						// A saveType other than 0, 1 or 2 reads nothing, but the body is still
						// closed in finally.
						if (parameter.saveType == 0) {
							xhrResponse.result = body.string();
						} else if (parameter.saveType == 1) {
							inputStream = body.byteStream();
							if (inputStream != null) {
								// decodeStream returns null for data it cannot decode, which
								// leaves bitmap null while code still holds the success status.
								xhrResponse.bitmap = BitmapFactory.decodeStream(inputStream);
								inputStream.close();
							}
						} else if (parameter.saveType == 2) {
							// Bytes go to "<saveFile>.xhrTemp" first, so saveFile only appears
							// once the transfer is complete. A leftover temp file is deleted, so
							// every download restarts from byte 0.
							File _saveFile = new File(saveFile.getAbsolutePath() + ".xhrTemp");
							if (_saveFile.exists()) {
								_saveFile.delete();
							}

							byte[] bytes = new byte[2048];
							int len = 0;
							FileOutputStream fos = null;
							long saveContentLength = 0l;
							long contentLength = 0l;
							boolean hasError = false;
							try {
								inputStream = body.byteStream();
								saveContentLength = 0;
								contentLength = response.body().contentLength();
								fos = new FileOutputStream(_saveFile);
								while (len != -1) {
									// 没有停止对象或已请求停止时结束读取
									if (_isStop != null && !_isStop.isStop) {
										len = inputStream.read(bytes);
									} else {
										len = -1;
									}
									if (len != -1) {
										fos.write(bytes, 0, len);
										saveContentLength += len;
										if (progressCallBack != null) {
											// Progress is reported after each chunk of up to 2048
											// bytes. The total is -1 when the length is unknown.
											progressCallBack.progress(saveContentLength, contentLength, parameter);
										}
									} else {
										fos.flush();
									}
								}
							} catch (Exception e) {
								hasError = true;
								ConfigureLog4J.printStackTrace(e, Log);
							} finally {
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException ex) {
										ConfigureLog4J.printStackTrace(ex, Log);
									}
								}
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException ex) {
										ConfigureLog4J.printStackTrace(ex, Log);
									}
								}
							}
							Log.info("hasError=" + hasError);
							// The file is renamed when the bytes written equal the declared
							// length, or when the length is unknown (-1) and the read ran to the
							// end. A stop request therefore leaves only the temp file.
							if ((contentLength == saveContentLength || (contentLength == -1 && _isStop != null && !_isStop.isStop)) && !hasError) {
								_saveFile = new File(saveFile.getAbsolutePath() + ".xhrTemp");
								if (_saveFile.exists() && !saveFile.exists()) {
									if (progressCallBack != null) {
										progressCallBack.progress(xhrResponse.contentLength,
											xhrResponse.contentLength, parameter);
									}
									// An existing saveFile blocks the rename, and the temp file is
									// then left beside it. The final progress call passes the body
									// length as both done and total.
									_saveFile.renameTo(saveFile);
								}
							}
						}
					}
				} catch (IOException e) {
					// An IOException while reading replaces the HTTP status with 0, so callers see
					// the request as failed.
					xhrResponse.code = 0;
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					if (body != null) {
						body.close();
					}
				}
			} else {
				xhrResponse.code = response.code();
				Headers headers = response.headers();
				if (headers != null) {
					xhrResponse.headerFields = headers.toMultimap();
				}
				ResponseBody errorBody = response.body();
				if (errorBody != null) {
					xhrResponse.result = errorBody.string();
				}
			}
			// afterParse now holds how long reading the body took, in milliseconds.
			afterParse = System.currentTimeMillis() - afterParse;
			// The log shows at most the first 2048 characters of the text result.
			int printLen = xhrResponse.result.length() > 2048 ? 2048 : xhrResponse.result.length();
			xhr.printInfoLog("===== okHttp After" + parameter.method + " start =====\n"
				+ response.request().url().toString() + "\n" + "Request Headers::\n"
				+ (response.request().headers() != null ? response.request().headers().toString() + "\n" : "")
				+ (parameter.method.equals("POST") || parameter.method.equals("PUT") ? ("Request body::\n"
					+ (parameter.putData != null ? parameter.putData.toString() + "\n"
						: (parameter.putArrayData != null ? parameter.putArrayData.toString() + "\n"
							: (parameter.putStringData != null ? parameter.putStringData + "\n"
								: (parameter.putBitmap != null ? "Bitmap\n"
									: (parameter.putFile != null ? "File\n"
										: (parameter.putBodyString != null ? parameter.putBodyString + "\n"
											: (parameter.putBodyData != null ? "byte[" + parameter.putBodyData.length
												+ "]\n" : "no data\n"))))))))
					: "") + "Request retryTime::" + retryTime + "\n"
				+ "Build request time consuming::" + beforeRequst + "ms\n"
				+ "Response code::" + xhrResponse.code + "\n" + "Request time consuming::" + requstTime + "ms\n"
				+ "Response Headers::\n"
				+ (response.headers() != null ? response.headers().toString() + "\n" : "")
				+ "Request returns after parsing time consuming::" + afterParse + "ms\n"
				+ "===== okHttp After" + parameter.method + " end =====\n" + "Response body::\n"
				+ ((parameter.saveType == 0 || !response.isSuccessful()) ? xhrResponse.result
					.substring(0, printLen)
					: "data stream"));
		} catch (Exception e) {
			// Any exception, including one thrown while building the log text, is logged;
			// xhrResponse is returned as filled so far.
			ConfigureLog4J.printStackTrace(e, Log);
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return xhrResponse;
	}

	/**
	 * 发送请求到服务器
	 */
	protected static xhr.xhrResponse requestToServerByOkhttp(xhr.xhrParameter parameter, File saveFile,
		final xhr.xhrProgress progressCallBack, xhr.isStop _isStop, xhr.xhrResponse xhrResponse) {
		// beforeOkHttpClient ends up holding the milliseconds spent building the client and the
		// request. It is passed on and logged as build time.
		long beforeOkHttpClient = System.currentTimeMillis();
		OkHttpClient client = buildOkHttpClient(parameter, progressCallBack);
		// Both build calls run outside the try block, so exceptions from building the request
		// reach the caller.
		Request request = buildOkHttpRequest(parameter, progressCallBack);
		long beforeRequst = System.currentTimeMillis();
		try {
			beforeOkHttpClient = beforeRequst - beforeOkHttpClient;
			long requstTime = System.currentTimeMillis();
			xhr.printInfoLog("===== okHttp before" + parameter.method + " start =====\n"
				+ request.url().toString() + "\n" + "Request Headers::\n"
				+ (request.headers() != null ? request.headers().toString() + "\n" : "")
				+ (parameter.method.equals("POST") || parameter.method.equals("PUT") ? ("Request body::\n"
					+ (parameter.putData != null ? parameter.putData.toString() + "\n"
						: (parameter.putArrayData != null ? parameter.putArrayData.toString() + "\n"
							: (parameter.putStringData != null ? parameter.putStringData + "\n"
								: (parameter.putBitmap != null ? "Bitmap\n"
									: (parameter.putFile != null ? "File\n"
										: (parameter.putBodyString != null ? parameter.putBodyString + "\n"
											: (parameter.putBodyData != null ? "byte[" + parameter.putBodyData.length
												+ "]\n" : "no data\n"))))))))
					: "") + "Build request time consuming::"
				+ beforeOkHttpClient + "ms\n" + "===== okHttp before" + parameter.method + " end =====\n");
			// File uploads use enqueue so this thread can check _isStop every 50 ms.
			// _OkhttpCallback fills the same xhrResponse object and cancels the call when it
			// finishes; that cancel flag is what ends the wait loop.
			if (parameter.putFile != null) {
				Call call = client.newCall(request);
				call.enqueue(new _OkhttpCallback(parameter, saveFile, progressCallBack, _isStop, xhrResponse,
					beforeOkHttpClient, requstTime, 1));
				while (!call.isCanceled()) {
					Thread.sleep(50);
					// On a stop request the call is cancelled, which makes onFailure return early.
					// The code 0 and "user cancel." set here are what the caller then sees. The
					// loop ends because the call now reports itself as canceled.
					if (_isStop.isStop) {
						call.cancel();
						requstTime = System.currentTimeMillis() - requstTime;
						long afterParse = System.currentTimeMillis();
						xhrResponse.code = 0;
						xhrResponse.result = "user cancel.";
						afterParse = System.currentTimeMillis() - afterParse;
						xhr.printInfoLog("===== okHttp After" + parameter.method + " start =====\n"
							+ request.url().toString() + "\n" + "Request Headers::\n"
							+ (request.headers() != null ? request.headers().toString() + "\n" : "")
							+ "Request body::\n" + "File\n" + "Build request time consuming::"
							+ beforeOkHttpClient + "ms\n" + "Response code::" + xhrResponse.code + "\n"
							+ "Request time consuming::" + requstTime + "ms\n"
							+ "Response Headers::\n"
							+ "Request returns after parsing time consuming::" + afterParse + "ms\n"
							+ "===== okHttp After" + parameter.method + " end =====\n" + "Response body::\n"
							+ xhrResponse.result);
					}
				}
				xhr.printInfoLog("okHttp putFile request end.");
			} else {
				// response_retryTime starts as the start timestamp and becomes elapsed time only
				// on success. It therefore covers every attempt, failed ones included.
				long response_retryTime = requstTime;
				int retryTime = 0;
				boolean requstDefeat = true;
				Response response = null;
				// connectTimeoutRetryTime is the maximum number of attempts; 0 or less makes no
				// attempt and falls through to the failure log. Example with 3: a failure that
				// lasts the full connect timeout is retried up to twice more, while an earlier
				// failure stops the loop. With connectTimeout 0 the threshold is -1000 ms, so
				// every failure is retried.
				while (requstDefeat && retryTime < parameter.connectTimeoutRetryTime) {
					if (retryTime > 0) {
						Log.info("request retry " + retryTime);
					}
					retryTime++;
					long beforeExecute = System.currentTimeMillis();
					try {
						// Each attempt creates a new Call from the same Request, since an OkHttp
						// Call can execute only once.
						response = client.newCall(request).execute();
						requstDefeat = false;
						response_retryTime = System.currentTimeMillis() - response_retryTime;
					} catch (Exception e) {
						// 未到连接超时就失败时不再重试
						if(System.currentTimeMillis() - beforeExecute < (parameter.connectTimeout - 1000)){
							requstDefeat = false;
						}
						ConfigureLog4J.printStackTrace(e, Log);
						response = null;
					}
				}
				// When every attempt fails, xhrResponse keeps the code it arrived with, and that
				// code appears in the failure log below.
				if (response != null) {
					xhrResponse = acceptOkHttpResponse(parameter, response, saveFile, progressCallBack, _isStop,
						xhrResponse, beforeOkHttpClient, response_retryTime, retryTime);
				} else {
					xhr.printInfoLog("===== okHttp After" + parameter.method + " start =====(failed)\n"
						+ request.url().toString() + "\n" + "Request Headers::\n"
						+ (request.headers() != null ? request.headers().toString() + "\n" : "")
						+ (parameter.method.equals("POST") || parameter.method.equals("PUT") ? ("Request body::\n"
							+ (parameter.putData != null ? parameter.putData.toString() + "\n"
								: (parameter.putArrayData != null ? parameter.putArrayData.toString() + "\n"
									: (parameter.putStringData != null ? parameter.putStringData + "\n"
										: (parameter.putBitmap != null ? "Bitmap\n"
											: (parameter.putFile != null ? "File\n"
												: (parameter.putBodyString != null ? parameter.putBodyString + "\n"
													: (parameter.putBodyData != null ? "byte[" + parameter.putBodyData.length
														+ "]\n" : "no data\n"))))))))
							: "") + "Request retryTime::" + retryTime
						+ "\nBuild request time consuming::" + beforeOkHttpClient
						+ "ms\n" + "Response code::" + xhrResponse.code + "\n"
						+ "Request time consuming::" + response_retryTime + "ms\n"
						+ "===== okHttp After" + parameter.method + " end =====\n");
				}
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return xhrResponse;
	}

	/**
	 * Callback for the asynchronous upload path. It holds the caller's xhrResponse and fills it in
	 * place. After handling either outcome it cancels the call, and that flag tells the polling
	 * loop in requestToServerByOkhttp that the call is over.
	 */
	private static class _OkhttpCallback implements okhttp3.Callback {
		xhr.xhrParameter param;
		File saveFile;
		xhr.xhrProgress progressCallBack;
		xhr.isStop _isStop;
		xhr.xhrResponse response;
		/**
		 * beforeRequst holds the build time in ms. requstTime holds a start timestamp until a
		 * callback turns it into elapsed ms.
		 */
		long beforeRequst;
		long requstTime;
		int retryTime;

		private _OkhttpCallback(xhr.xhrParameter param, File saveFile,
			xhr.xhrProgress progressCallBack, xhr.isStop _isStop, xhr.xhrResponse response,
			long beforeRequst, long requstTime, int retryTime) {
			this.param = param;
			this.saveFile = saveFile;
			this.progressCallBack = progressCallBack;
			this._isStop = _isStop;
			this.response = response;
			this.beforeRequst = beforeRequst;
			this.requstTime = requstTime;
			this.retryTime = retryTime;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// A canceled call arrives here after a stop request. The caller has already set the
			// cancel result, and returning early keeps it from being overwritten.
			if (call.isCanceled()) {
				return;
			}
			requstTime = System.currentTimeMillis() - requstTime;
			long afterParse = System.currentTimeMillis();
			response.code = 0;
			// A failure is reported as code 0, with the exception message as the result.
			response.result = e.getMessage();
			afterParse = System.currentTimeMillis() - afterParse;
			xhr.printInfoLog("===== okHttp After" + param.method + " start =====\n"
				+ call.request().url().toString() + "\n" + "Request Headers::\n"
				+ (call.request().headers() != null ? call.request().headers().toString() + "\n" : "")
				+ "Request body::\n" + "File\n" + "Build request time consuming::"
				+ beforeRequst + "ms\n" + "Response code::" + response.code + "\n"
				+ "Request time consuming::" + requstTime + "ms\n"
				+ "Response Headers::\n" + "Request returns after parsing time consuming::"
				+ afterParse + "ms\n" + "===== okHttp After" + param.method + " end =====\n"
				+ "Response body::\n" + response.result);
			// Setting the cancel flag ends the caller's wait loop.
			call.cancel();
		}

		@Override
		public void onResponse(Call call, Response _response) throws IOException {
			requstTime = System.currentTimeMillis() - requstTime;
			if (_response != null) {
				// acceptOkHttpResponse fills and returns the object it is given, so the caller's
				// reference sees the result.
				response = acceptOkHttpResponse(param, _response, saveFile, progressCallBack, _isStop, response,
					beforeRequst, requstTime, retryTime);
			} else {
				xhr.printInfoLog("===== okHttp After" + param.method + " start =====(failed)\n"
					+ param.url + "\n" + "Request Headers::\n"
					+ (param.requestHeaders != null ? param.requestHeaders.toString() + "\n" : "")
					+ ((param.method.equals("POST") || param.method.equals("PUT")) ? ("Request body::\n"
						+ (param.putData != null ? param.putData.toString() + "\n"
							: (param.putArrayData != null ? param.putArrayData.toString() + "\n"
								: (param.putStringData != null ? param.putStringData + "\n"
									: (param.putBitmap != null ? "Bitmap\n" : (param.putFile != null ? "File\n"
										: (param.putBodyString != null ? param.putBodyString + "\n"
											: (param.putBodyData != null ? "byte[" + param.putBodyData.length + "]\n"
												: "no data\n")))))))) : "") + "Request retryTime::" + retryTime
					+ "\nBuild request time consuming::" + beforeRequst + "ms\n"
					+ "Response code::" + response.code + "\n" + "Request time consuming::"
					+ requstTime + "ms\n" + "===== okHttp After" + param.method + " end =====\n");
			}
			// The body has already been read and closed at this point; the cancel only marks the
			// call as finished for the polling loop.
			if (call != null) {
				call.cancel();
			}
		}
	}

	/**
	 * Sends a MyBitmap as JPEG bytes, using the quality held in xhrUseQuality. It reports no
	 * content length, so OkHttp sends it with chunked transfer encoding.
	 */
	private static class BitmapRequestBody extends RequestBody {
		private MyBitmap myBitmap = null;

		public BitmapRequestBody(MyBitmap myBitmap) {
			this.myBitmap = myBitmap;
		}

		@Override
		public MediaType contentType() {
			return MediaType.parse("application/octet-stream");
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			if (myBitmap != null) {
				// Compresses the bitmap returned by cloneBitmap and recycles it after writing. A
				// null or already recycled result sends an empty body.
				Bitmap bitmap = myBitmap.cloneBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, myBitmap.xhrUseQuality, sink.outputStream());
					sink.flush();
					sink.close();
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * 带有进度监听的请求体
	 */
	public static class ProgressRequestBody extends RequestBody {
		/**
		 * The wrapped sink is created anew on each writeTo call.
		 */
		private BufferedSink bufferedSink;
		/**
		 * The body whose bytes are actually written. Type and length are delegated to it, so the
		 * headers match the unwrapped body.
		 */
		private final RequestBody requestBody;
		private final xhr.xhrProgress progressListener;
		private final xhr.xhrParameter param;

		public ProgressRequestBody(RequestBody requestBody, xhr.xhrProgress progressListener,
			xhr.xhrParameter param) {
			this.requestBody = requestBody;
			this.progressListener = progressListener;
			this.param = param;
		}

		@Override
		public MediaType contentType() {
			return requestBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return requestBody.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// Counting restarts from zero each time OkHttp writes the body, for example when it
			// resends after a failed connection.
			bufferedSink = Okio.buffer(sink(sink));
			requestBody.writeTo(bufferedSink);
			// 必须调用flush，否则最后一部分数据可能不会被写入
			bufferedSink.flush();
		}

		/**
		 * 写入，回调进度接口
		 * 
		 * @param sink
		 *            Sink
		 * @return Sink
		 */
		private ForwardingSink sink(Sink sink) {
			return new ForwardingSink(sink) {
				// 当前写入字节数
				long bytesWritten = 0L;
				// 总字节长度，避免多次调用contentLength()方法
				long contentLength = 0L;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					// Example: a 10,000-byte file written in chunks of 8,192 and 1,808 bytes
					// reports 8192/10000 and then 10000/10000. A body that reports -1 is queried
					// only once, since -1 is not 0.
					if (contentLength == 0) {
						// 获得contentLength的值，后续不再调用
						contentLength = contentLength();
					}
					// 增加当前写入的字节数
					bytesWritten += byteCount;
					// 回调
					Log.info("Upload completed percentage:" + bytesWritten + "/" + contentLength);
					progressListener.progress(bytesWritten, contentLength, param);
				}
			};
		}
	}

	/**
	 * 创建一个Interceptor<br/>
	 * 在Interceptor中获取Response，使用Response.body().source()包装创建新的ProgressResponseBody
	 */
	private static class ProgressIntercept implements Interceptor {
		private final xhr.xhrProgress progressCallBack;
		private final xhr.xhrParameter param;

		public ProgressIntercept(xhr.xhrProgress progressCallBack, xhr.xhrParameter param) {
			this.progressCallBack = progressCallBack;
			this.param = param;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			// As a network interceptor it runs for each response coming off the network. It swaps
			// in a body that counts bytes as the caller reads them.
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse
				.newBuilder()
				.body(new ProgressResponseBody(originalResponse.body(), progressCallBack, param))
				.build();
		}
	}

	/**
	 * Wraps a response body and reports progress after every read. Type and length come from the
	 * wrapped body.
	 */
	private static class ProgressResponseBody extends ResponseBody {
		private final ResponseBody responseBody;
		private final xhr.xhrProgress progressListener;
		private BufferedSource bufferedSource;
		private xhr.xhrParameter param;

		public ProgressResponseBody(ResponseBody responseBody, xhr.xhrProgress progressListener,
			xhr.xhrParameter param) {
			this.responseBody = responseBody;
			this.progressListener = progressListener;
			this.param = param;
		}

		@Override
		public long contentLength() {
			return responseBody.contentLength();
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public BufferedSource source() {
			// The counting source is created once and cached, so all reads, whether through
			// string(), byteStream() or source(), pass through one counter.
			if (bufferedSource == null) {
				bufferedSource = Okio.buffer(source(responseBody.source()));
			}
			return bufferedSource;
		}

		private Source source(Source source) {
			return new ForwardingSource(source) {
				long totalBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// read()方法返回读取的字节数，读取完成时返回-1，此时不计入总数
					totalBytesRead += bytesRead == -1 ? 0 : bytesRead;
					// Reported on every read, including the final one that returns -1, so the last
					// report repeats the full total. The total is -1 when the server sends no
					// length.
					progressListener.progress(totalBytesRead, responseBody.contentLength(), param);
					return bytesRead;
				}
			};
		}
	}
}
