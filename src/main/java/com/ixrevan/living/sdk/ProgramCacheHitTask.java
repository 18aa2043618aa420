/*
 * Runs on the main thread when ProgramFetchTask finds a fresh cached schedule. It gives the day
 * list to the listener last registered for the key, then removes the in-flight entry.
 */
package com.ixrevan.living.sdk;

import com.ixrevan.living.sdk.api.interfaces.ProgramListener;

import java.util.List;

public class ProgramCacheHitTask implements Runnable{
    public final ProgramFetchTask parent;
    public final List list;

    public ProgramCacheHitTask(ProgramFetchTask parent, List list) {
        this.parent = parent;
        this.list = list;
    }

    @Override
    public void run() {
        LiveRequester.CacheEntry<ProgramListener> pendingRequest = parent.owner.programRequests.get(parent.key);
        if (pendingRequest != null) {
            final ProgramListener listener = pendingRequest.value;
            if (listener != null) {
                // An empty list calls nothing, but the entry is still removed.
                if (list.size() > 0) {
                    listener.onGetSuccess(list);
                }
            }
            parent.owner.programRequests.remove(parent.key);
        }
    }
}
