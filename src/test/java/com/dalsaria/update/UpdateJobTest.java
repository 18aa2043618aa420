package com.dalsaria.update;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.view.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadManager;
import app.download.observer.DownloadObserver;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-update job from the check to the installer, against the update stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateJobTest {

    /**
     * Each answer of the update check is appended here through the callback; the test expects
     * exactly one.
     */
    private final List<Boolean> whetherUpdate = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UpdateTestSupport.resetSingletons();
        // The package manager reports that this app may request package installs, which the
        // install step at the end of the test depends on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @Test
    public void checkShowsDialogDownloadsVerifiesAndHandsApkToInstaller() throws Exception {
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        Update update = new Update(top, "YOUR_UPDATE_APP_KEY");
        update.setUpdateLisener(callback());
        // false asks for an unforced check, so the version compare alone decides the answer.
        update.startUpdate(false);
        UpdateTestSupport.waitFor(() -> !whetherUpdate.isEmpty());

        assertEquals("[true]", whetherUpdate.toString());
        Application app = RuntimeEnvironment.getApplication();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), shown.getComponent().getClassName());
        // The offer reaches the dialog as the serializable extra "apkMessage"; its code is the
        // offered version code, 200.
        UpdateInfo info = (UpdateInfo) shown.getSerializableExtra("apkMessage");
        assertEquals("200", info.getCode());

        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, shown).setup().get();
        assertEquals("V2.0.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("35.2KB"));

        final List<Integer> progress = new ArrayList<>();
        // The observer is registered before the click so every progress change of the download is
        // recorded.
        DownloadManager.getInstance(app).registerObserver(new DownloadObserver() {
            @Override
            public void onEntryChanged(DownloadEntry entry) {
                progress.add((int) entry.progress);
            }
        });
        final Button now = dialog.findViewById(R.id.btn_now);
        now.performClick();
        final TextView progressText = dialog.findViewById(R.id.tv_download_progress);
        // The click only recorded a startService; passing null builds a new DownloadService and
        // runs each recorded intent in it.
        UpdateTestSupport.runStartedServices(null);
        // The button's label switches to its install text when the download has ended and the
        // installer has been started.
        UpdateTestSupport.waitFor(() -> "立即安装".contentEquals(now.getText()));
        assertEquals("install button shown again", View.VISIBLE, now.getVisibility());

        assertEquals(View.GONE, progressText.getVisibility());
        // At least one value strictly between 0 and 100 proves that progress was reported during
        // the download, not only at its start and end.
        assertTrue("progress seen before the end: " + progress,
                progress.stream().anyMatch(p -> p > 0 && p < 100));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a content URI of this authority rather than at a plain file
        // path.
        assertEquals("com.dalsaria.oslive.update.fileprovider", install.getData().getAuthority());
        File apk = DownloadManager.getInstance(app).getDownloader().getDownloadedFile(info.getApkUrl(), app);
        // The downloaded file must hash to the md5v value the offer carried.
        assertEquals(info.md5v, md5(apk));
    }

    private Update.UpdateCallback callback() {
        return new Update.UpdateCallback() {
            @Override
            public void whetherUpdate(boolean r) {
                whetherUpdate.add(r);
            }

            @Override
            public void onUpdateDialogShow() {
            }

            @Override
            public void onUpdateDialogDismiss() {
            }
        };
    }

    /**
     * Builds lowercase hex, two digits for each byte of the digest; b & 0xff turns a negative byte
     * into 0 to 255, so -1 becomes "ff" rather than a long run of f's.
     */
    static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
