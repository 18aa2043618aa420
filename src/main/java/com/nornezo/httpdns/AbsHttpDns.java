/*
 * Keeps a host-to-IP cache for a white list of hosts, saves it between runs, and fills it from a
 * lookup that subclasses supply. Construction reads both maps from two files. getIpByHost asks
 * getIpByServer, stores any non-null answer with the current time and writes both maps back.
 * getIpByCache returns a stored IP only while it is younger than TTL_SECEND seconds, and drops
 * stale entries when it reads them.
 */
package com.nornezo.httpdns;

import android.content.Context;

import com.nornezo.httpdns.util.SerializeUtils;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AbsHttpDns {

    private static final String IP_CACHE = "ipcache.dat";
    private static final String TTL_CACHE = "ttlcache.dat";
    /**
     * Cache lifetime in seconds: 15 * 60 = 900, which getIpByCache compares as 900000 ms.
     */
    private static final int TTL_SECEND = 15 * 60;

    /**
     * Both maps are keyed by host and hold the IP and its store time in epoch milliseconds;
     * getIpByCache needs the host in both.
     */
    private ConcurrentHashMap<String, String> mCacheIP;
    private ConcurrentHashMap<String, Long> mCacheTime;
    private String[] whiteList = null;
    protected Context mContext;

    public AbsHttpDns(Context context, String[] whiteList) {
        this.whiteList = whiteList;
        mContext = context;
        loadCache(context);
    }

    public AbsHttpDns(Context context) {
        this(context, null);
    }

    /**
     * Substring match, not equality: a white list entry "example.com" matches "api.example.com"
     * and any other host containing that text. A null or empty host, or a null list, gives false.
     */
    public boolean Match(String host) {
        if (host == null || whiteList == null || host.length() == 0)
            return false;
        for (String whiteHost : whiteList) {
            if (host.contains(whiteHost))
                return true;
        }
        return false;
    }

    public String getIpByCache(String host) {
        String ip = null;
        if (mCacheIP.containsKey(host) && mCacheTime.containsKey(host)) {
            long cachedAt = mCacheTime.get(host);
            // The difference is absolute, so a store time in the future still counts as age: an
            // entry stored 100 s ahead of now is treated as 100 s old.
            long diff = Math.abs(System.currentTimeMillis() - cachedAt);
            // Strictly under 900000 ms; at exactly 15 minutes the entry is removed and null is
            // returned.
            if (diff < TTL_SECEND * 1000) {
                ip = mCacheIP.get(host);
            } else {
                mCacheIP.remove(host);
                mCacheTime.remove(host);
            }
        }
        return ip;
    }

    /**
     * bOnlyIpv4 is only passed on to getIpByServer. Each successful lookup rewrites the whole
     * cache to disk, while a null answer leaves the cache and the files unchanged.
     */
    public String getIpByHost(String host, boolean bOnlyIpv4) {
        String ip = getIpByServer(host, bOnlyIpv4);
        if (ip != null) {
            mCacheIP.put(host, ip);
            mCacheTime.put(host, System.currentTimeMillis());
            saveCache(mContext);
        }
        return ip;
    }

    private void loadCache(Context context) {
        try {
            // If the first read throws, the second is skipped as well, and the null checks below
            // start both maps empty.
            mCacheIP = (ConcurrentHashMap<String, String>)SerializeUtils.deserialization(context, IP_CACHE);
            mCacheTime = (ConcurrentHashMap<String,Long>)SerializeUtils.deserialization(context, TTL_CACHE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mCacheIP == null) {
            mCacheIP = new ConcurrentHashMap<>();
        }
        if (mCacheTime == null) {
            mCacheTime = new ConcurrentHashMap<>();
        }
    }

    private void saveCache(Context context) {
        try {
            SerializeUtils.serialization(context, IP_CACHE, mCacheIP);
            SerializeUtils.serialization(context, TTL_CACHE, mCacheTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getIpByHost calls this on the caller's thread and treats null as no answer.
     */
    abstract protected String getIpByServer(String host, boolean bOnlyIpv4);
}
