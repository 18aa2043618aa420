package com.dalsaria.oslive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalsaria.lerad.util.ext.Utils;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.event.background.SDKBackGroundEvent;
import com.dalsaria.standard.live.util.ActivityManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app: starts the live SDK and keeps the open screens, the top one last.
 */
public class LiveApplication extends Application {

    /** The app's keys at the API host (placeholders, as the code's other keys). */
    private static final String APP_KEY = "YOUR_LIVE_APP_KEY";
    private static final String APP_SECRET = "YOUR_LIVE_APP_SECRET";
    private static final String APP_CHANNEL = "oslive";

    private static LiveApplication application;
    private int startedCount;

    public static LiveApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // the first screen back in front: the SDK is in use again
                if (startedCount++ == 0) {
                    EventBus.getDefault().post(new SDKBackGroundEvent("1"));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // the resumed screen is the top one
                ActivityManager.getInstance().removeActivity(activity);
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    EventBus.getDefault().post(new SDKBackGroundEvent("0"));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
            }
        });
        DalsaRiaLive.getInstance().init(this, APP_KEY, APP_SECRET, APP_CHANNEL);
    }

    /**
     * The screen on top, or null when none is open.
     */
    public Activity getTopActivity() {
        return ActivityManager.getInstance().getTopActivity();
    }
}
