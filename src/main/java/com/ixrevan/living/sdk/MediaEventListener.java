/*
 * Callback through which a player hands numbered media events and optional extras.
 */
package com.ixrevan.living.sdk;

import android.os.Bundle;

public interface MediaEventListener {
    void onMediaEvent(int eventType, Bundle bundle);
}
