/*
 * Stands in, under Robolectric, for the System.exit(0) of com.dalsaria.update.Update.exit():
 * Robolectric does not intercept System.exit (its ShadowSystem covers only the clock), so the call
 * would end the test JVM. This shadow finishes the activity as exit() does and counts the exit
 * instead. Use with @Config(shadows = ShadowUpdate.class, instrumentedPackages = "com.dalsaria.update").
 */
package stubs.shadows;

import android.app.Activity;

import com.dalsaria.update.Update;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Update.class)
public class ShadowUpdate {

    private static int exits;

    @RealObject
    private Update realUpdate;

    @Implementation
    public void exit() {
        Activity activity = realUpdate.getActivity();
        if (activity != null) {
            activity.finish();
        }
        exits++;
    }

    /** how many times the app asked to exit since the last reset */
    public static int exits() {
        return exits;
    }

    public static void reset() {
        exits = 0;
    }
}
