/*
 * Runs on the main thread with the outcome of a schedule fetch. The listener registered last for
 * the key gets the day list, or a failure text. The in-flight entry is then removed so a new load
 * for that key can start.
 */
package com.ixrevan.living.sdk;

import com.ixrevan.living.sdk.api.interfaces.ProgramListener;

import java.util.List;

public class ProgramFetchResultTask implements Runnable {
    public final ProgramFetchTask parent;
    public final List list;
    public final String message;
    public final int status;

    public ProgramFetchResultTask(ProgramFetchTask parent, List list, String message, int status) {
        this.parent = parent;
        this.list = list;
        this.message = message;
        this.status = status;
    }

    @Override
    public void run() {
        LiveRequester.CacheEntry<ProgramListener> pendingRequest = parent.owner.programRequests.get(parent.key);
        if (pendingRequest != null) {
            final ProgramListener listener = pendingRequest.value;
            if (listener != null) {
                if (list.size() > 0) {
                    listener.onGetSuccess(list);
                } else {
                    // For example, status 200 with no days gives "_200", and an unreadable body
                    // gives its text followed by "_-1".
                    listener.onGetFailed(message + "_" + status);
                }
            }
            parent.owner.programRequests.remove(parent.key);
        }
    }
}
