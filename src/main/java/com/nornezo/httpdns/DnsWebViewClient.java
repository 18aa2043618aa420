/*
 * Serves WebView GET requests for white-listed http and https hosts itself. It finds an IP for the
 * host, requests the URL with the host replaced by that IP and a Host header added, and returns
 * the body and headers as a WebResourceResponse. recursiveRequest follows redirects by hand, so
 * each hop is resolved again. For https it installs WebviewTlsSniSocketFactory and a hostname
 * verifier that check the certificate against the original host name rather than the IP. Each case
 * it does not handle returns the superclass result, and the WebView then loads the request
 * normally.
 */
package com.nornezo.httpdns;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class DnsWebViewClient extends WebViewClient {

    private static final String TAG = "httpdns";
    /** as many redirects as HttpURLConnection follows by itself */
    private static final int MAX_REDIRECTS = 20;

    /**
     * The private no-arg constructor leaves mAbsHttpDns null, and shouldInterceptRequest checks
     * for that and defers to the superclass.
     */
    private DnsWebViewClient(){

    }
    private AbsHttpDns mAbsHttpDns;
    public DnsWebViewClient(AbsHttpDns absHttpDns) {
        mAbsHttpDns = absHttpDns;
    }

    /**
     * Only GET is handled, since WebResourceRequest offers no request body that could be replayed.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {

        if(mAbsHttpDns==null){
            return super.shouldInterceptRequest(view, request);
        }

        final String SCHEME_HTTP = "http";
        final String SCHEME_HTTPS = "https";
        final String METHOD_GET = "get";

        // 获取请求的scheme，method
        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        String path = request.getUrl().toString();

        Log.i(TAG, "url:"+path);

        // Match is a substring test against the white list.
        boolean bMatch = mAbsHttpDns.Match(request.getUrl().getHost());
        // 无法拦截的情况
        if (!bMatch || (!scheme.equalsIgnoreCase(SCHEME_HTTP)
                && !scheme.equalsIgnoreCase(SCHEME_HTTPS)) || (!method.equalsIgnoreCase(METHOD_GET))) {
            return super.shouldInterceptRequest(view, request);
        }

        try {

            // 获取到url的connection
            URLConnection connection = recursiveRequest(path, headers, null, 0);
            // A null connection means a redirect carrying cookies, too many redirects, a failed
            // request or a host with no IP; the WebView then loads the URL itself.
            if (connection == null) {
                Log.e(TAG, "connection null");
                return super.shouldInterceptRequest(view, request);
            }

            String contentType = connection.getContentType();
            if (contentType == null) {
                Log.d(TAG, "contentType is null");
                String urlPath = request.getUrl().getPath();
                // Fallback only for paths containing qcode: with no Content-Type such a response
                // is treated as image/jpeg, which getMime and isBinaryRes then accept without a
                // charset.
                if (urlPath.contains("qcode")) {
                    Log.w(TAG, "is qcode, set default content type");
                    contentType = "image/jpeg";
                }
            } else {
                Log.d(TAG, contentType);
            }
            // For "text/html; charset=UTF-8" this gives mime "text/html" and charset "UTF-8".
            String mime = getMime(contentType);
            String charset = getCharset(contentType);

            // The cast holds because only http and https URLs get this far.
            HttpURLConnection httpConn = (HttpURLConnection) connection;
            int code = httpConn.getResponseCode();
            String message = httpConn.getResponseMessage();
            if (TextUtils.isEmpty(message)) {
                message = String.valueOf(code);
            }
            Set<String> keys = httpConn.getHeaderFields().keySet();

            Log.e(TAG, "code:" + httpConn.getResponseCode());
            Log.e(TAG, "mime:" + mime + "; charset:" + charset);

            // 如果MIME为空，则表示不拦截，直接返回
            if (TextUtils.isEmpty(mime)) {
                Log.e(TAG, "no MIME");
                httpConn.disconnect();
                return super.shouldInterceptRequest(view, request);
            }

            // 如果编码为空，并且不是二进制资源，则不拦截直接返回
            if (TextUtils.isEmpty(charset) && !isBinaryRes(mime)) {
                Log.e(TAG, "non binary resource for " + mime);
                httpConn.disconnect();
                return super.shouldInterceptRequest(view, request);
            }

            // 将请求返回的数据填充到response对象中
            WebResourceResponse response = new WebResourceResponse(mime, charset, httpConn.getInputStream());
            response.setStatusCodeAndReasonPhrase(code, message);

            // 设置 response headers
            Map<String, String> responseHeaders = new HashMap<>();
            // getHeaderField(key) returns the last value sent for a name, so a header sent several
            // times keeps only one value in this map.
            for (String key : keys) {
                responseHeaders.put(key, httpConn.getHeaderField(key));
            }
            response.setResponseHeaders(responseHeaders);
            return response;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns the text before the first semicolon, untrimmed: "text/html; charset=UTF-8" gives
     * "text/html".
     */
    private String getMime(String contentType) {
        if (contentType == null) {
            return null;
        }
        return contentType.split(";")[0];
    }

    /**
     * Looks only at the second ;-separated part and takes everything after its first '=':
     * "text/html; charset=UTF-8" gives "UTF-8". A bare "text/css" defaults to utf-8; any other
     * type without parameters, or with no '=' in the second part, gives null.
     */
    private String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }

        String[] values = contentType.split(";");
        if (values.length <= 1) {
            if (contentType.startsWith("text/css")) {
                return "utf-8";
            }
            return null;
        }
        String charset = values[1];
        if (!charset.contains("=")) {
            return null;
        }

        charset = charset.substring(charset.indexOf("=") + 1);
        return charset;
    }

    //是否是二进制资源
    private boolean isBinaryRes(String mime) {
        // A prefix test, so "image/png" and "video/mp4" count as binary, and every other type must
        // carry a charset to be served.
        if (mime.startsWith("image") || mime.startsWith("audio") || mime.startsWith("video")) {
            return true;
        }
        return false;
    }

    /**
     * The key test is by substring and case-sensitive, so "Cookie" and "Set-Cookie" match but
     * "cookie" does not.
     */
    private boolean containCookie(Map<String, String> headers) {
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            if (key.contains("Cookie")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens path with its host replaced by an IP and follows up to MAX_REDIRECTS 3xx redirects by
     * recursion. Returns the final non-redirect connection, or null on failure, on a redirect
     * without Location, past MAX_REDIRECTS (a redirect loop), or when no IP is found.
     */
    private URLConnection recursiveRequest(String path, Map<String, String> headers, String reffer, int redirects) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            // This first connection is only replaced once an IP is found below; with no IP the
            // method returns null without using it.
            conn = (HttpURLConnection) url.openConnection();
            // IP lookup order: a fresh cache entry, then the platform resolver, then a server
            // lookup through getIpByHost.
            String ip = mAbsHttpDns.getIpByCache(url.getHost());
            if (ip == null) {// 有可能通过dns访问
                try {
                    String addressText = InetAddress.getByName(url.getHost()).toString();
                    int i = addressText.lastIndexOf("/");
                    ip = addressText.substring(i+1);
                } catch (Exception e) {

                }
                // Reached when the platform resolver threw. The server lookup may also give null,
                // and that ends in a null return.
                if (ip == null) {
                    ip = mAbsHttpDns.getIpByHost(url.getHost(), false);
                }
            }
            if (ip != null) {
                Log.d(TAG, "Get IP: " + ip + " for host: " + url.getHost());
                String newUrl = path.replaceFirst(url.getHost(), ip);
                conn = (HttpURLConnection) new URL(newUrl).openConnection();
                // The WebView's request headers are copied first, then Host is set to the real
                // name, so the server sees the original host even though the URL holds the IP.
                if(headers!=null) {
                    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        conn.setRequestProperty(key, value);
                    }
                }
                conn.setRequestProperty("Host", url.getHost());
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                // Redirects are followed by hand below, so that each Location is resolved and
                // rewritten again.
                conn.setInstanceFollowRedirects(false);
                // For https, the socket factory connects to the IP but sends the real host as SNI,
                // and the verifier checks the certificate against the Host header value instead of
                // the IP in the URL.
                if (conn instanceof HttpsURLConnection) {
                    final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
                    WebviewTlsSniSocketFactory sslSocketFactory = new WebviewTlsSniSocketFactory(
                            (HttpsURLConnection) conn);
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                    httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            String host = httpsURLConnection.getRequestProperty("Host");
                            if (null == host) {
                                host = httpsURLConnection.getURL().getHost();
                            }
                            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                            return hv.verify(host, session);
                        }
                    });
                }
                // getResponseCode sends the request; any 3xx answer is treated as a redirect.
                int code = conn.getResponseCode();
                if (needRedirect(code)) {
                    // Redirects for requests that carry a cookie header are not followed; the null
                    // return lets the WebView make the whole request itself.
                    if(this.containCookie(headers)) {
                        return null;
                    }
                    // The header is tried in two casings. A redirect with neither, like one past
                    // MAX_REDIRECTS, disconnects and ends in a null return.
                    String location = conn.getHeaderField("Location");
                    if (location == null)
                        location = conn.getHeaderField("location");
                    conn.disconnect();
                    // redirects starts at 0, so at most 20 redirects are followed; a redirect
                    // answer to the request made at depth 20 gives null.
                    if (location != null && redirects < MAX_REDIRECTS) {
                        if (!(location.startsWith("http://") || location
                                .startsWith("https://"))) {
                            URL baseUrl = new URL(path);
                            location = new URL(baseUrl, location).toString();
                        }
                        Log.i(TAG, "code:" + code + "; location:" + location + "; path" + path);
                        return recursiveRequest(location, headers, path, redirects + 1);
                    }

                } else {
                    Log.i(TAG, "redirect finish");
                    return conn;
                }

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.w(TAG, "recursiveRequest MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "recursiveRequest IOException");
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "unknow exception");
        }
        // Also reached when no IP was found for the host.
        return null;
    }

    /**
     * Every code from 300 to 399 inclusive counts as a redirect.
     */
    private boolean needRedirect(int code) {
        if (code >= 300 && code < 400) {
            return true;
        }
        return false;
    }
    /**
     * Socket factory bound to one HttpsURLConnection. Only the layered createSocket(Socket, host,
     * port, autoClose) builds a socket; the other overloads return null and both cipher-suite
     * lists are empty.
     */
    class WebviewTlsSniSocketFactory extends SSLSocketFactory {

        private final String TAG = WebviewTlsSniSocketFactory.class
                .getSimpleName();

        // "Host"，通常可以从http请求头中获取,原理为通过修改HttpRequest的"Host"字段伪造域名,执行真实请求却是对另一个新域名执行请求
        private HttpsURLConnection conn;
        public WebviewTlsSniSocketFactory(HttpsURLConnection conn) {
            this.conn = conn;
        }

        /**
         * The platform's default verifier, used after the handshake to match the certificate
         * against the real host name.
         */
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public Socket createSocket(Socket plainSocket, String host, int port,
                                   boolean autoClose) throws IOException {
            // The Host request property holds the original host name, while the host argument is
            // the IP from the rewritten URL; the argument is used only when no Host header was
            // set.
            String peerHost = this.conn.getRequestProperty("Host");
            if (peerHost == null)
                peerHost = host;
            Log.i(TAG, "customized createSocket. host: " + peerHost);
            // Only the plain socket's remote address is kept, and a new SSL socket is opened to
            // the same address and port, so the plain socket is closed when autoClose allows it.
            InetAddress address = plainSocket.getInetAddress();
            if (autoClose) {
                // we don't need the plainSocket
                plainSocket.close();
            }
            // create and connect SSL socket, but don't do hostname/certificate verification yet
            SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
                    .getDefault(0);
            // The factory comes from getDefault(0), so the handshake has no timeout, and the new
            // socket connects straight to the IP.
            SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address,
                    port);

            // enable TLSv1.1/1.2 if available
            ssl.setEnabledProtocols(ssl.getSupportedProtocols());

            // set up SNI before the handshake
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Log.i(TAG, "Setting SNI hostname");
                // SNI has to be set before the handshake, which starts at getSession below.
                sslSocketFactory.setHostname(ssl, peerHost);

            } else {
                Log.d(TAG, "No documented SNI support on Android <4.2, trying with reflection");
                try {
                    // Reflection path for older platforms; a failure is only logged, and the
                    // handshake goes ahead without SNI.
                    java.lang.reflect.Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                    setHostnameMethod.invoke(ssl, peerHost);
                } catch (Exception e) {
                    Log.w(TAG, "SNI not useable", e);
                }
            }

            // verify hostname and certificate
            SSLSession session = ssl.getSession();

            // getSession runs the handshake. The peer certificate is then matched against
            // peerHost, and a mismatch throws before the socket is handed out.
            if (!hostnameVerifier.verify(peerHost, session))
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);

            Log.i(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() +
                    " using " + session.getCipherSuite());

            return ssl;
        }

        @Override
        public Socket createSocket(InetAddress address, int port)
                throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException,
                UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost,
                                   int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket() throws IOException {
            return null;

        }

        @Override
        public String[] getDefaultCipherSuites() {
            //没有发现使用的地方,也不能返回null
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            //没有发现使用的地方,也不能返回null
            return new String[0];
        }
    }
}
