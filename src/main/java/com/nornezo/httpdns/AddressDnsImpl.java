/*
 * Replaces the static impl field of InetAddress with a dynamic proxy, so host lookups pass through
 * this handler. patch must run first; it keeps the previous impl in mOriginalImpl, and every call
 * not handled here is forwarded to it. A two-argument lookupAllHostAddr for a white-listed host is
 * answered from the AbsHttpDns cache, then by the original resolver, and only when that throws, by
 * a fresh getIpByHost lookup.
 */
package com.nornezo.httpdns;

import android.util.Log;

import com.nornezo.httpdns.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;

public class AddressDnsImpl implements InvocationHandler {

    private final AbsHttpDns mAbsHttpDns;
    private Object mOriginalImpl;

    public AddressDnsImpl(AbsHttpDns absHttpDns){
        mAbsHttpDns = absHttpDns;
    }

    /**
     * Reads and keeps the current static value before installing the proxy, which implements every
     * interface of the original impl's class. It throws if the field is missing or cannot be
     * changed, and DnsPatch relies on that to fall back.
     */
    public void patch() throws Exception {
        // 获取 InetAddress 类中的 impl 属性
        Field implField = ReflectUtils.getField(InetAddress.class, "impl");

        // 将 impl 属性的访问权限设置为可访问
        ReflectUtils.removeFieldFinalModifier(implField);

        // 获取到原始的 impl 属性值
        mOriginalImpl = implField.get(null);
        // 将 impl 属性中的 lookupAllHostAddr 方法返回的地址返回为您期望的地址
        // 原理：动态代理拦截 lookupAllHostAddr 方法
        Object proxyInstance = Proxy.newProxyInstance(
                mOriginalImpl.getClass().getClassLoader(),
                mOriginalImpl.getClass().getInterfaces(),
                this
        );
        implField.set(null, proxyInstance);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("lookupAllHostAddr".equals(method.getName())) {
            // Only the two-argument form is intercepted; any other argument count goes straight to
            // the original impl.
            if (args != null && args.length == 2) {
                try {
                    String hostRequest = (String)args[0];
                    Log.d("httpdns", "host request:" + hostRequest);
                    boolean bMatch = mAbsHttpDns.Match(hostRequest);
                    if (bMatch) {
                        String ip = mAbsHttpDns.getIpByCache(hostRequest);
                        if (ip != null) {
                            // The cached value is an IP literal, so getAllByName wraps it without
                            // a further lookup.
                            return InetAddress.getAllByName(ip);
                        }
                    }
                    try {
                        // This is a raw call: an InvocationTargetException from the original
                        // resolver lands in the catch below and triggers a server lookup for
                        // white-listed hosts.
                        return method.invoke(mOriginalImpl, args);
                    } catch (Exception e) {
                        // If the host is not white-listed or the server finds nothing, execution
                        // leaves both try blocks and reaches the final invokeOriginal, which
                        // repeats the original lookup and rethrows its real exception.
                        if (bMatch) {
                            String ip = mAbsHttpDns.getIpByHost(hostRequest, false);
                            if (ip != null) {
                                return InetAddress.getAllByName(ip);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure, such as a first argument that is not a String, falls back
                    // to the original lookup.
                    return invokeOriginal(method, args);
                }
            }
        }
        return invokeOriginal(method, args);
    }

    /**
     * Unwraps InvocationTargetException so callers see the resolver's own exception, for example
     * UnknownHostException, and not the reflection wrapper.
     */
    private Object invokeOriginal(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(mOriginalImpl, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
