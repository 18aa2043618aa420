package com.nornezo.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.UnknownHostException;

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
}
