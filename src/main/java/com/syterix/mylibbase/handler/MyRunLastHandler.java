package com.syterix.mylibbase.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that keeps only the newest pending task: each post (or message) drops whatever is
 * still waiting, so a burst of updates from a worker thread ends in one run with the last one.
 */
public class MyRunLastHandler extends Handler {

    public MyRunLastHandler(Looper looper) {
        super(looper);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        removeCallbacksAndMessages(null);
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
