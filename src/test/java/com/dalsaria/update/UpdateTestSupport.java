package com.dalsaria.update;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.dalsaria.downloader.core.DownloadService;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the update tests: fresh singletons, running the service, waiting. */
public final class UpdateTestSupport {

    private UpdateTestSupport() {
    }

    /** The singletons outlive a Robolectric test; each test starts from none. */
    public static void resetSingletons() throws Exception {
        setStatic(app.download.DownloadManager.class, "instance", null);
        setStatic(app.download.store.EntryStore.class, "instance", null);
        setStatic(Update.class, "instance", null);
        Update.updateCallback = null;
        ((Map<?, ?>) getStatic(DownloadService.class, "downloadTasks")).clear();
        ((java.util.Collection<?>) getStatic(DownloadService.class, "waitingEntries")).clear();
        // Robolectric's ConnectivityManager reports no network when it is first made on a worker
        // thread (the download's progress check), so the test makes it on the main thread first.
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Robolectric only records startService: hand every recorded intent to one running service. */
    public static ServiceController<DownloadService> runStartedServices(ServiceController<DownloadService> service) {
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create();
        }
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, id++);
        }
        return service;
    }

    /** Runs the main looper until done is true (worker threads post to it), at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
