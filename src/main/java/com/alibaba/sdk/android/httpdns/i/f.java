/*
 * Builds a request for the account's "ss?" path, tagged with platform and SDK version and an
 * optional region, and starts it asynchronously. The request passes through nested wrappers. h.c
 * parses the response body with e.a. Two g layers are added around it: first with an h.e built
 * from the account id, then with a d built from the client. A k layer is given a count taken from
 * the client. Finally h.f pairs the chain with the callback and is handed to client.a_6() to
 * execute.
 */
package com.alibaba.sdk.android.httpdns.i;

import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.h.g;
import com.alibaba.sdk.android.httpdns.h.i;
import com.alibaba.sdk.android.httpdns.h.j;
import com.alibaba.sdk.android.httpdns.h.k;

import org.json.JSONException;

public class f {

    public static void a(com.alibaba.sdk.android.httpdns.d.d client, String host, i<e> callback) {
        // A null or empty host adds no region parameter. Otherwise "&region=" and the host are
        // followed directly by the three strings from e.d.e(), f() and g().
        String path = new StringBuilder()
                .append("/")
                .append(client.getAccountId())
                .append("/")
                .append("ss?")
                .append("platform=android&sdk_version=")
                .append("2.0.2")
                .append(TextUtils.isEmpty(host) ? "" : "&region=" + host + com.alibaba.sdk.android.httpdns.e.d.e() + com.alibaba.sdk.android.httpdns.e.d.f() + com.alibaba.sdk.android.httpdns.e.d.g())
                .toString();
        com.alibaba.sdk.android.httpdns.h.d httpRequest = new com.alibaba.sdk.android.httpdns.h.d(
                client.c(),
                client.d(),
                client.getPort(),
                path,
                client.getTimeout());

        // e.a may throw JSONException while parsing, so a malformed body fails inside this layer
        // rather than reaching callback as a value.
        com.alibaba.sdk.android.httpdns.h.c httpCallDecorator = new com.alibaba.sdk.android.httpdns.h.c<>(httpRequest, new j() {
            @Override
            public Object a(String body) throws JSONException {
                return e.a(body);
            }
        });

        g retryDecorator = new g<>(httpCallDecorator, new com.alibaba.sdk.android.httpdns.h.e(com.alibaba.sdk.android.httpdns.g.b.a(client.getAccountId())));

        g ipStrategyDecorator = new g<>(retryDecorator, new d(client));

        // The count is the length of client.a_9() plus client.b() minus one. For example, a
        // 3-element array and b() of 2 give 4.
        k executeOnMainThread = new k<>(ipStrategyDecorator, client.a_9().length + client.b() - 1);

        // Nothing in this method waits for the result; the outcome reaches callback only through
        // the h.f wrapper.
        client.a_6().execute(new com.alibaba.sdk.android.httpdns.h.f<>(executeOnMainThread, callback));
    }


}
