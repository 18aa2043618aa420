package com.dalsaria.update;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the update screens that are open, so they can be closed from outside (Update.dismissUpdateDialog).
 */
public class UpdateSession {

    private static final UpdateSession INSTANCE = new UpdateSession();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static UpdateSession getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every attached activity of the given class that is still open.
     */
    public synchronized void close(Class<?> type) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                it.remove();
            } else if (type.isInstance(activity)) {
                activity.finish();
                it.remove();
            }
        }
    }
}
