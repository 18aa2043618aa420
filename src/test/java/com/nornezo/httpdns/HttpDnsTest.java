/*
 * Tests host resolution for listed host suffixes. ResolvingDns wraps an AliyunHttpDns built with a
 * host list, and the first test traces which resolver answers each name and what the HttpDns cache
 * keeps afterwards. The second test drives the library's region update against the local server
 * through a callback. The third puts DnsWebViewClient in front of a local HttpServer that
 * redirects forever and expects shouldInterceptRequest to return null, not loop or throw.
 */
package com.nornezo.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.sdk.android.httpdns.h.i;
import com.alibaba.sdk.android.httpdns.i.e;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import live.dns.ResolvingDns;
import stubs.server.StandInServer;

/**
 * White-listed hosts: fresh cache, then the system resolver, then the HTTP DNS service; the
 * WebView's requests to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostTheSystemCannotResolveIsAnsweredByHttpDnsThenCached() throws Exception {
        StandInServer.start();
        // "media.example" covers its subdomains such as ugs-zw.media.example; "localhost" is
        // listed too, so the order of resolvers decides which one answers it.
        AliyunHttpDns httpDns = new AliyunHttpDns(app, new String[]{"media.example", "localhost"});
        ResolvingDns dns = new ResolvingDns(httpDns, true);

        assertEquals("198.51.100.11", dns.lookup("ugs-zw.media.example").get(0).getHostAddress());
        assertEquals("198.51.100.11", httpDns.getIpByCache("ugs-zw.media.example"));
        // the system resolver comes first: localhost needs no HTTP DNS answer
        assertEquals("127.0.0.1", dns.lookup("localhost").get(0).getHostAddress());
        // A name neither resolver knows makes lookup throw UnknownHostException, and no cache
        // entry is left behind for it.
        try {
            dns.lookup("nowhere.media.example");
            fail("a host neither resolver knows was resolved");
        } catch (UnknownHostException expected) {
            assertEquals(null, httpDns.getIpByCache("nowhere.media.example"));
        }
    }

    @Test
    public void regionUpdateAsksTheServiceForItsAddresses() throws Exception {
        StandInServer.start();
        com.alibaba.sdk.android.httpdns.d.d client = new com.alibaba.sdk.android.httpdns.d.d("100", "http",
                new String[]{"httpdns.aliyuncs.com"}, 0, 5000);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> answer = new AtomicReference<>();
        // The callback stores whichever arrives, the result or the error. If an error arrives, the
        // cast in the last assertion throws ClassCastException and fails the test.
        com.alibaba.sdk.android.httpdns.i.f.a(client, "cn", new i<e>() {
            @Override
            public void onSuccess(e result) {
                answer.set(result);
                done.countDown();
            }

            @Override
            public void onFail(Throwable error) {
                answer.set(error);
                done.countDown();
            }
        });
        // The latch is awaited without idling the main looper, so this passes only if the callback
        // does not depend on main-looper tasks being run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("httpdns.aliyuncs.com", ((e) answer.get()).serverIps[0]);
    }

    @Test
    public void aRedirectLoopIsLeftToTheWebView() throws Exception {
        // Port 0 lets the system choose a free port; the page URL later reads it back from
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/a" redirects to "/b" and every other path back to "/a", so following redirects
            // never ends.
            exchange.getResponseHeaders().set("Location", "/a".equals(exchange.getRequestURI().getPath()) ? "/b" : "/a");
            // Length -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            // Only "localhost" is listed, so the request for the local server's page is one the
            // client handles itself.
            DnsWebViewClient client = new DnsWebViewClient(new AliyunHttpDns(app, new String[]{"localhost"}));
            Uri page = Uri.parse("http://localhost:" + server.getAddress().getPort() + "/a");
            // A plain main-frame GET with no headers that is not marked as a redirect.
            WebResourceRequest request = new WebResourceRequest() {
                @Override
                public Uri getUrl() {
                    return page;
                }

                @Override
                public boolean isForMainFrame() {
                    return true;
                }

                @Override
                public boolean isRedirect() {
                    return false;
                }

                @Override
                public boolean hasGesture() {
                    return false;
                }

                @Override
                public String getMethod() {
                    return "GET";
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return new HashMap<>();
                }
            };
            // a WebView's loading thread, with a small stack so that an endless loop ends soon
            AtomicReference<Object> answer = new AtomicReference<>("no answer");
            Thread loader = new Thread(null, () -> {
                try {
                    // The WebView argument is null. Any Throwable, including a StackOverflowError
                    // from endless redirects, is stored so the assertion reports it instead of the
                    // thread dying silently.
                    answer.set(client.shouldInterceptRequest(null, request));
                } catch (Throwable error) {
                    answer.set(error);
                }
            }, "webview-loader", 512 * 1024);
            loader.start();
            // If the thread is still running after 60 s, answer keeps "no answer" and the null
            // check fails.
            loader.join(60000);
            // A null answer means the client declined the request and left loading, redirects
            // included, to the WebView.
            assertNull(answer.get());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
