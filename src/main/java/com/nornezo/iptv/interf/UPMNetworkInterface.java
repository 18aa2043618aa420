/*
 * Typed network callback that supplies request parameters for a url, token and device id, and
 * receives a successful result.
 */
package com.nornezo.iptv.interf;

import java.util.Map;

public interface UPMNetworkInterface<T> {
    void onSuccess(T msg);
    Map<String,String> getParam(String url,  String token,  String deviceid);
}
