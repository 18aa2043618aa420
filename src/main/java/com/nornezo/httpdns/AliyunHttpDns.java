package com.nornezo.httpdns;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

public class AliyunHttpDns extends AbsHttpDns {

    private static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";

    private HttpDnsService mHttpdns;

    public AliyunHttpDns(Context context) {
        this(context, null);
    }

    public AliyunHttpDns(Context context, String[] whiteList) {
        super(context, whiteList);
        init(context);
    }

    private void init(Context context) {
        mHttpdns = HttpDns.getService(context.getApplicationContext(), ACCOUNT_ID);
        mHttpdns.setExpiredIPEnabled(false);
        mHttpdns.setCachedIPEnabled(true);
        mHttpdns.setLogEnabled(true);
    }

    @Override
    protected String getIpByServer(String host, boolean bOnlyIpv4) {
        String ip = null;
        int count = 0;
        // Polls up to 10 times, 500 ms apart, so a host with no answer blocks the caller for about
        // 5 seconds before null is returned. An interrupt is logged, the interrupt flag is restored
        // and polling stops.
        while(count < 10) {
            ip = mHttpdns.getIpByHostAsync(host);
            if (ip != null)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            count++;
        }
        return ip;
    }
}
