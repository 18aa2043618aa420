package com.dalsaria.downloader.core;

import android.app.Application;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.update.UpdateTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadCallback;
import app.download.DownloadManager;
import app.download.manager.DownloadConfig;
import app.download.manager.db.EntryStore;
import app.download.task.FallbackListener;
import app.download.task.TaskManager;
import stubs.server.StandInServer;
import stubs.server.UpdateHosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** md5 and length checks with their backup urls, and resuming stored downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRulesTest {

    private static final String APP_URL = "http://update.vendor.example/apk/oslive-2.0.0.apk";
    private static final String MARKET_URL = "http://update.vendor.example/apk/market.apk";
    /**
     * Digest of the file served at APP_URL; md5() below yields the same lowercase form.
     */
    private static final String APP_MD5 = "147ed18f41e059e7f6e93fdbaa9dd67b";

    private Application app;
    private DownloadConfig config;
    /**
     * Listener callbacks in the order they arrive, compared as strings such as "[completed]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UpdateTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        config = new DownloadCallback.Builder(app).setName("rules").build();
        UpdateHosts.downloads().clear();
        TaskManager.getInstance().setFallbackListener(null);
    }

    @Test
    public void md5MismatchMovesToBackupUrlAndOnlyAFallbackListenerAcceptsItOnTheLastTry() throws Exception {
        // The file at MARKET_URL does not match APP_MD5, so the task moves to reurl; the saved
        // file still sits under MARKET_URL's name.
        DownloadEntry entry = new DownloadEntry(MARKET_URL);
        entry.md5v = APP_MD5;
        entry.reurl = APP_URL;
        run(entry);
        assertEquals(DownloadStatus.completed, entry.status);
        assertEquals(APP_MD5, md5(config.getDownloadedFile(MARKET_URL, app)));
        // The server saw the original path first, then the backup, and nothing more.
        assertEquals("[/apk/market.apk, /apk/oslive-2.0.0.apk]", UpdateHosts.downloads().toString());
        assertEquals("[completed]", events.toString());
        // other apps may read the file but not write it
        assertFalse(Files.getPosixFilePermissions(config.getDownloadedFile(MARKET_URL, app).toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));

        // no backup url serves a matching file: three tries, then paused
        UpdateHosts.downloads().clear();
        events.clear();
        // Removes the file left by the first run so it cannot count for the next entry.
        config.getDownloadedFile(MARKET_URL, app).delete();
        DownloadEntry refused = new DownloadEntry(MARKET_URL);
        refused.md5v = APP_MD5;
        // No reurl is set here; the server is asked three times and the task ends paused, not
        // completed.
        run(refused);
        assertEquals(3, UpdateHosts.downloads().size());
        assertEquals("[paused]", events.toString());
        assertEquals(DownloadStatus.paused, refused.status);

        // the same with a fallback listener: kept and reported
        UpdateHosts.downloads().clear();
        events.clear();
        // The expected order shows onAccept runs before onCompleted, and no "paused" event is
        // sent.
        TaskManager.getInstance().setFallbackListener(new FallbackListener() {
            @Override
            public void onAccept(String url, File file) {
                events.add("accepted " + url);
            }

            @Override
            public void onStorageError(DownloadEntry entry) {
                events.add("storage");
            }
        });
        config.getDownloadedFile(MARKET_URL, app).delete();
        DownloadEntry bad = new DownloadEntry(MARKET_URL);
        bad.md5v = APP_MD5;
        run(bad);
        assertEquals(3, UpdateHosts.downloads().size());
        assertEquals("[accepted " + MARKET_URL + ", completed]", events.toString());
    }

    @Test
    public void fileLengthIsTakenFromTheReplyAndAMismatchOnTheLastTryPauses() throws Exception {
        // a reply without Content-Length (chunked) is saved whole
        byte[] apk = Files.readAllBytes(StandInServer.dataFile("update/apk/oslive-2.0.0.apk").toPath());
        // Port 0 lets the system choose a free port, read back for the url below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send the body chunked, so the reply carries no
            // Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        String chunkedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/oslive-2.0.0.apk";
        try {
            DownloadEntry chunked = new DownloadEntry(chunkedUrl);
            chunked.md5v = APP_MD5;
            run(chunked);
            assertEquals(DownloadStatus.completed, chunked.status);
            // totalLength must equal the bytes actually received, since no header announced it.
            assertEquals(apk.length, chunked.totalLength);
            assertEquals(APP_MD5, md5(config.getDownloadedFile(chunkedUrl, app)));
            assertEquals("[completed]", events.toString());
        } finally {
            server.stop(0);
        }

        // the first two tries are refused and the last leaves an older, longer file as long as it was
        events.clear();
        String gone = "http://update.vendor.example/apk/gone.apk";
        // Fills the target file with apk.length + 1000 zero bytes before the task starts.
        Files.write(config.getFile(gone).toPath(), new byte[apk.length + 1000]);
        DownloadEntry entry = new DownloadEntry(gone);
        // Only reurl2 is set; the test checks that the task still stops at three requests and ends
        // paused.
        entry.reurl2 = APP_URL;
        run(entry);
        assertEquals("[paused]", events.toString());
        assertEquals(DownloadStatus.paused, entry.status);
        assertEquals(3, UpdateHosts.downloads().size());
    }

    @Test
    public void startAllTasksResumesStoredDownloads() throws Exception {
        DownloadEntry paused = new DownloadEntry(APP_URL);
        paused.md5v = APP_MD5;
        paused.status = DownloadStatus.paused;
        // Stores the entry as paused so startAllTasks has something to resume.
        EntryStore.create(app).update(paused);

        DownloadManager.getInstance(app).startAllTasks();
        UpdateTestSupport.runStartedServices(null);
        // The download runs off the test thread, so the test polls the stored entry until it reads
        // completed.
        UpdateTestSupport.waitFor(() -> {
            DownloadEntry stored = EntryStore.create(app).get(APP_URL);
            return stored != null && stored.status == DownloadStatus.completed;
        });
        File file = DownloadManager.getInstance(app).getDownloader().getDownloadedFile(APP_URL, app);
        assertEquals(APP_MD5, md5(file));
    }

    private void run(DownloadEntry entry) {
        // Runs the task on the test thread by calling run directly, so every event is recorded
        // before run returns.
        new DownloadTask2(entry, new DownloadTask2.DownloadListener() {
            @Override
            public void onProgress(int currentBytes) {
                // a task that keeps trying past its three tries is stopped here, so the test ends
                if (UpdateHosts.downloads().size() > 3) {
                    entry.isCannceled = true;
                }
            }

            @Override
            public void onPaused() {
                events.add("paused");
            }

            @Override
            public void onCancelled() {
                events.add("cancelled");
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }
        }, config).run();
    }

    /**
     * Lowercase hex via b & 0xff, the same form as APP_MD5, unlike the uppercase digest
     * RequestDispatcher sends.
     */
    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
