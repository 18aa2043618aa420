package com.dalsaria.update;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.parser.JsonParser;
import com.dalsaria.update.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;
import stubs.shadows.ShadowUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the update check and the dialog rest on: version compare, skip list, forced update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowUpdate.class, instrumentedPackages = "com.dalsaria.update")
public class UpdateRulesTest {

    /**
     * The application whose package info, preferences and started activities the tests set and
     * read.
     */
    private Application app;
    /**
     * The activity each Update is built with; the forced-update case expects it to finish.
     */
    private Activity top;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UpdateTestSupport.resetSingletons();
        ShadowUpdate.reset();
        app = RuntimeEnvironment.getApplication();
        top = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dialogOnlyForNewerVersionNotSkippedUnlessForced() throws Exception {
        // the stand-in offers version code 200
        assertEquals("[false]", check(200, "", false));
        // No activity is started when the installed code equals the offered code.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An installed code of 199 is older than 200, so the dialog is started.
        assertEquals("[true]", check(199, "", false));
        assertEquals(UpdateDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The skip list contains 200, so the offer is skipped and no dialog starts.
        assertEquals("[false]", check(199, ",150,200", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A forced check ignores the skip list.
        assertEquals("[true]", check(199, ",150,200", true));
        assertEquals(UpdateDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateBlocksTheAppUnlessSystemApp() throws Exception {
        // An Update built with top exists before any dialog; the forced case below expects top to
        // finish.
        new Update(top, "YOUR_UPDATE_APP_KEY");

        // Force flag "0" on an app that is not a system app: cancel is shown, and back finishes
        // the dialog without quitting the app.
        UpdateDialog normal = dialog("0", false);
        assertEquals(View.VISIBLE, normal.findViewById(R.id.btn_cancel).getVisibility());
        normal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One second of looper time lets delayed work run before the exit count is read.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(normal.isFinishing());
        assertEquals(0, ShadowUpdate.exits());

        // A forced offer on a system app: back neither closes the dialog nor quits the app.
        UpdateDialog system = dialog("1", true);
        system.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(system.isFinishing());
        assertEquals(0, ShadowUpdate.exits());

        // A forced offer on an ordinary app hides both ways out and shows tv_ts; back finishes the
        // dialog and, after the delay, quits once and finishes top.
        UpdateDialog forced = dialog("1", false);
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.btn_gone).getVisibility());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.tv_ts).getVisibility());
        forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isFinishing());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowUpdate.exits());
        assertTrue(top.isFinishing());
    }

    /** Runs one update check with the given installed version and skip list; returns the callbacks. */
    private String check(int installedCode, String skips, boolean force) throws Exception {
        // Changes the package info that Robolectric hands out, so Update reads this value as the
        // installed version code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedCode;
        // The skip list lives under "skip" in the "isSkip" preferences; commit writes it before
        // the check runs.
        app.getSharedPreferences("isSkip", 0).edit().putString("skip", skips).commit();
        final List<Boolean> answers = new ArrayList<>();
        Update update = new Update(top, "YOUR_UPDATE_APP_KEY");
        update.setUpdateLisener(new Update.UpdateCallback() {
            @Override
            public void whetherUpdate(boolean r) {
                answers.add(r);
            }

            @Override
            public void onUpdateDialogShow() {
            }

            @Override
            public void onUpdateDialogDismiss() {
            }
        });
        update.startUpdate(force);
        // waitFor idles the main looper until the check has answered through the callback.
        UpdateTestSupport.waitFor(() -> !answers.isEmpty());
        return answers.toString();
    }

    private UpdateDialog dialog(String forceFlag, boolean systemApp) throws Exception {
        UpdateInfo info = new JsonParser().parse(StandInServer.readData("update/update.json"));
        info.setUpdateMdl(forceFlag);
        Intent intent = new Intent(app, UpdateDialog.class)
                .putExtra("apkMessage", info)
                .putExtra(Update.KEY_IS_SYSTEM_APP, systemApp);
        return Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
    }
}
