package com.syterix.mylibbase;

import com.syterix.mylibprintlog.Logger;

/**
 * Shared logger of the device and network helpers.
 */
public class BroadcastNotice {
    public static final Logger Log = Logger.getLogger(BroadcastNotice.class);
}
