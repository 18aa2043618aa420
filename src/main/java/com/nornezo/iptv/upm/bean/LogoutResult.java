/*
 * Models a logout response: the shared code-and-message base plus one int field with a plain
 * getter.
 */
package com.nornezo.iptv.upm.bean;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class LogoutResult extends NetworkCodeAndMsg {
    public int tl;
    public int getTl() {
        return tl;
    }
}
