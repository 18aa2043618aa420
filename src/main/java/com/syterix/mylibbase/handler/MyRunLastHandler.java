package com.syterix.mylibbase.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on a given looper, for runnables posted from worker threads.
 */
public class MyRunLastHandler extends Handler {

    public MyRunLastHandler(Looper looper) {
        super(looper);
    }
}
