/*
 * Builds, signs and sends one log request per dispatch call. dispatch reads the current
 * credentials, derives the project host from the endpoint, hashes the body, signs the canonical
 * string with hmacSha1 and enqueues the call on an OkHttp client whose timeouts come from
 * ClientConfig. A CacheRequest is answered with a CacheResponse parsed by ResultResponseHandler,
 * any other request with a LogResponse parsed by ReplayResponseHandler.
 */
package sls.core;

import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import sls.auth.CredentialsProvider;
import sls.callback.SendCallback;
import sls.client.ClientConfig;
import sls.client.LogException;
import sls.client.ReplayResponseHandler;
import sls.client.Request;
import sls.client.ResultResponseHandler;
import sls.handler.ResponseHandler;
import sls.request.CacheRequest;
import sls.response.CacheResponse;
import sls.response.LogResponse;

/**
 * Sends PutLogs requests: POST {scheme}://{project}.{endpoint}/logstores/{store}/shards/lb with the
 * JSON LogGroup, signed "LOG keyId:signature" (HMAC-SHA1 over verb, Content-MD5, type, date, the
 * x-log / x-acs headers and the resource). The callback runs on OkHttp's thread.
 */
public class RequestDispatcher {
    /**
     * Not final, so LogClient.setCredentialProvider can swap it between requests.
     */
    public CredentialsProvider credentialProvider;
    public final String endpoint;
    public final OkHttpClient client;

    public RequestDispatcher(String endpoint, CredentialsProvider credentialProvider, ClientConfig config) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        // Write and read timeouts both use sendTimeoutMs; only the connect timeout has its own
        // setting.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(config.sendTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(config.sendTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    public void dispatch(final Request request, final SendCallback callback) throws LogException {
        // Copied to a local so one request is checked, signed and sent with a single provider even
        // if the field is swapped meanwhile.
        CredentialsProvider credentials = credentialProvider;
        if (credentials == null || credentials.getAccessKeyId() == null || credentials.getAccessKeySecret() == null) {
            // Thrown synchronously, before any network work; the callback is not called in this
            // case.
            throw new LogException("ClientError", "no credentials yet", -1);
        }
        String scheme = endpoint.startsWith("https://") ? "https://" : "http://";
        String host = endpoint.replace("https://", "").replace("http://", "");
        String resource = "/logstores/" + request.store + "/shards/lb";
        String projectHost = request.project + "." + URI.create(scheme + host).getHost();
        // wasu.sls.url (unset by default) sends the request elsewhere, naming the project host as its Host.
        String base = System.getProperty("wasu.sls.url", scheme + projectHost);

        // The signed MD5 and x-log-bodyrawsize both use this UTF-8 byte array, so multibyte text
        // counts in bytes, not characters.
        byte[] body = request.getBody().getBytes(StandardCharsets.UTF_8);
        String contentType = "application/json";
        String md5 = md5Hex(body);
        // Locale.US keeps day and month names in English whatever the device locale, as the Date
        // header format requires.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = df.format(new Date());

        // A TreeMap sorts header names, so the signature lists them in a fixed order, and
        // x-acs-security-token sorts before the x-log ones.
        Map<String, String> logHeaders = new TreeMap<>();
        logHeaders.put("x-log-apiversion", "0.6.0");
        logHeaders.put("x-log-bodyrawsize", String.valueOf(body.length));
        logHeaders.put("x-log-signaturemethod", "hmac-sha1");
        if (credentials.getSecurityToken() != null) {
            logHeaders.put("x-acs-security-token", credentials.getSecurityToken());
        }
        StringBuilder sign = new StringBuilder("POST\n").append(md5).append('\n').append(contentType).append('\n')
                .append(date).append('\n');
        for (Map.Entry<String, String> e : logHeaders.entrySet()) {
            sign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The string ends with the resource path, with no trailing newline.
        sign.append(resource);

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(base + resource)
                .post(RequestBody.create(MediaType.parse(contentType), body))
                .header("Host", projectHost)
                .header("Content-MD5", md5)
                .header("Date", date)
                .header("Authorization", "LOG " + credentials.getAccessKeyId() + ":"
                        + hmacSha1(credentials.getAccessKeySecret(), sign.toString()));
        // The same sorted headers that were signed are sent, so the server can rebuild the
        // identical string.
        for (Map.Entry<String, String> e : logHeaders.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        final boolean cached = request instanceof CacheRequest;
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here as IOException and become
                // "ClientError" with status -1.
                callback.onFailure(request, new LogException("ClientError", String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply keeps its body text as the message and its HTTP status
                        // as statusCode.
                        String text = response.body() == null ? "" : response.body().string();
                        callback.onFailure(request, new LogException("ServerError", text, response.code()));
                        return;
                    }
                    Result result = cached ? new CacheResponse() : new LogResponse();
                    result.statusCode = response.code();
                    result.requestId = response.header("x-log-requestid");
                    ResponseHandler handler = cached ? new ResultResponseHandler() : new ReplayResponseHandler();
                    callback.onSuccess(request, handler.parseResponse(response, result));
                } catch (Exception e) {
                    // A parsing error after a 2xx reply, or one thrown from onSuccess, is reported
                    // as a "ClientError" failure.
                    callback.onFailure(request, new LogException("ClientError", String.valueOf(e.getMessage()), e));
                } finally {
                    // Closing in finally frees the connection on every path, including the early
                    // return.
                    response.close();
                }
            }
        });
    }

    /**
     * Uppercase hex, two digits per byte, which gives 32 characters for MD5; returns "" if the
     * digest is unavailable.
     */
    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String hmacSha1(String secret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 signature on one line for the Authorization header; returns
            // "" if the MAC cannot be built.
            return Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
