/*
 * Installs one of two DNS hooks for a given AbsHttpDns, chosen by nType: 0 tries the InetAddress
 * hook and falls back to the OkHttp hook if that throws, 1 uses only the OkHttp hook, and 2 uses
 * only the InetAddress hook.
 */
package com.nornezo.httpdns;

public class DnsPatch {

    /**
     *
     * @param absHttpDns   dns服务
     * @param nType        hook方式(0:自动 1:okhttp 2:addressdns)
     */
    public static void patch(AbsHttpDns absHttpDns, int nType) {
        // A null service fails at once, but a failed hook is only printed and never thrown to the
        // caller.
        if (absHttpDns == null)
            throw new IllegalArgumentException("httpdns参数不能为空");
        if (nType == 0) {
            AddressDnsImpl addressDns = new AddressDnsImpl(absHttpDns);
            try {
                addressDns.patch();
            } catch (Exception e) {
                e.printStackTrace();
                OkHttpDnsImpl okHttpDns = new OkHttpDnsImpl(absHttpDns);
                try {
                    okHttpDns.patch();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (nType == 1) {
            OkHttpDnsImpl okHttpDns = new OkHttpDnsImpl(absHttpDns);
            try {
                okHttpDns.patch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nType == 2) {
            AddressDnsImpl addressDns = new AddressDnsImpl(absHttpDns);
            try {
                addressDns.patch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any type outside 0 to 2 is rejected with an exception.
            throw new UnsupportedOperationException("不支持的type类型："+nType);
        }
    }
}
