/*
 * Stand-in for the ad SDK's security engine service (shipped with the outside ad engine, not
 * available here). It only remembers that it was started, for which box and by whom.
 */
package com.nornezo.ad.secerty;

import android.content.Context;

public class SecertyEngine {
    private static SecertyEngine instance;
    public String tvid;
    public Object owner;
    public boolean started;

    public static synchronized SecertyEngine getInstance() {
        if (instance == null) {
            instance = new SecertyEngine();
        }
        return instance;
    }

    public void startService(Context context, String tvid, Object owner) {
        this.tvid = tvid;
        this.owner = owner;
        this.started = true;
    }
}
