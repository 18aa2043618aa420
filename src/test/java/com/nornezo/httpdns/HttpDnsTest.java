package com.nornezo.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.sdk.android.httpdns.h.i;
import com.alibaba.sdk.android.httpdns.i.e;

import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import live.dns.ResolvingDns;
import stubs.server.StandInServer;

/** White-listed hosts: fresh cache, then the system resolver, then the HTTP DNS service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostTheSystemCannotResolveIsAnsweredByHttpDnsThenCached() throws Exception {
        StandInServer.start();
        AliyunHttpDns httpDns = new AliyunHttpDns(app, new String[]{"media.example", "localhost"});
        ResolvingDns dns = new ResolvingDns(httpDns, true);

        assertEquals("198.51.100.11", dns.lookup("ugs-zw.media.example").get(0).getHostAddress());
        assertEquals("198.51.100.11", httpDns.getIpByCache("ugs-zw.media.example"));
        // the system resolver comes first: localhost needs no HTTP DNS answer
        assertEquals("127.0.0.1", dns.lookup("localhost").get(0).getHostAddress());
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
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("httpdns.aliyuncs.com", ((e) answer.get()).serverIps[0]);
    }
}
