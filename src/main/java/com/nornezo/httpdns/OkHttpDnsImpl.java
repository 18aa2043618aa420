/*
 * Supplies OkHttp with a Dns that answers white-listed hosts from the AbsHttpDns cache, otherwise
 * from the previous resolver, and if that fails, from a server lookup. patch swaps the static
 * Dns.SYSTEM field for this instance through reflection and keeps the previous value in
 * mOriginImpl. lookup can narrow the result to IPv4 addresses when the instance was built with
 * bOnlyIpv4.
 */
package com.nornezo.httpdns;

import android.util.Log;

import com.nornezo.httpdns.util.ReflectUtils;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDnsImpl implements Dns {

    private final AbsHttpDns mAbsHttpDns;
    private final boolean mbOnlyIpv4;
    private Dns mOriginImpl;

    /**
     * Each constructor sets this, so it holds the last instance created, and get returns that one,
     * not necessarily this.
     */
    private static OkHttpDnsImpl g_ins;
    public OkHttpDnsImpl(AbsHttpDns absHttpDns) {
        this(absHttpDns, false);
    }
    public OkHttpDnsImpl(AbsHttpDns absHttpDns, boolean bOnlyIpv4){
        mAbsHttpDns = absHttpDns;
        // Fallback resolver until patch runs, which replaces it with the value read from the
        // field.
        mOriginImpl = Dns.SYSTEM;
        g_ins = this;
        mbOnlyIpv4 = bOnlyIpv4;
    }

    public OkHttpDnsImpl get(){
        return g_ins;
    }

    public void patch() throws Exception {
        // Read before the write below, so after patch mOriginImpl holds the resolver that was in
        // place before this one.
        mOriginImpl = (Dns)ReflectUtils.readStaticField(Dns.class, "SYSTEM");

        Field systemField = ReflectUtils.getField(Dns.class, "SYSTEM");

        ReflectUtils.removeFieldFinalModifier(systemField);

        systemField.set(null, this);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = lookupInternal(hostname);
        // A null result is passed through unchanged.
        if (addresses == null) {
            return addresses;
        }
        // Only IPv4 entries are kept, but if there are none the full list is returned, so a host
        // with only IPv6 addresses still resolves. Every address is logged, IPv4 or not.
        if (mbOnlyIpv4) {
            List<InetAddress> newAdd = new ArrayList<>();
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    newAdd.add(address);
                }
                Log.d("httpdns","resolve ip:"+address.getHostAddress());
            }
            if (newAdd.size() == 0) {
                return addresses;
            }
            return newAdd;
        } else {
            return addresses;
        }
    }

    public List<InetAddress> lookupInternal(String hostname) throws UnknownHostException {
        //自定义 DNS 域名解析逻辑…
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        Log.d("httpdns", "lookup: "+hostname);

        boolean bMatch = mAbsHttpDns.Match(hostname);
        if (bMatch) {
            String ip = mAbsHttpDns.getIpByCache(hostname);
            // A cached IP literal becomes the list without another lookup.
            if (ip != null)
                return Arrays.asList(InetAddress.getAllByName(ip));
        }

        try {
            return mOriginImpl.lookup(hostname);
        } catch (Exception e) {
            // The server lookup receives mbOnlyIpv4. With no match or no IP, the failure is
            // rethrown as UnknownHostException carrying the original message.
            if (bMatch) {
                String ip = mAbsHttpDns.getIpByHost(hostname, mbOnlyIpv4);
                if (ip != null) {
                    return Arrays.asList(InetAddress.getAllByName(ip));
                }
            }
            throw new UnknownHostException(e.getLocalizedMessage());
        }
    }
}
