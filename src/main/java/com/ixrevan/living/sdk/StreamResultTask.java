/*
 * Delivers a stream result on the main thread, but only while its request is still the pending
 * one. A result for a key that has since been replaced is dropped.
 */
package com.ixrevan.living.sdk;

import android.text.TextUtils;

public class StreamResultTask implements Runnable {
    public final StreamFetchTask parent;
    public final boolean success;
    public final PlaybackSession session;
    public final String errorMessage;

    public StreamResultTask(StreamFetchTask parent, boolean success, PlaybackSession session, String errorMessage) {
        this.parent = parent;
        this.success = success;
        this.session = session;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // TextUtils.equals treats two null keys as equal.
        if (parent.owner.pendingStreamRequest != null && TextUtils.equals(parent.cacheKey, parent.owner.pendingStreamRequest.key)) {
            StreamCallback streamCallback = parent.owner.pendingStreamRequest.value;
            if (streamCallback != null) {
                if (success) {
                    streamCallback.onStreamReady(session, parent.cacheKey);
                } else {
                    streamCallback.onStreamError(errorMessage, parent.cacheKey);
                }
                // The pending slot is freed only after a callback has been called.
                parent.owner.pendingStreamRequest = null;
            }
        }
    }
}
