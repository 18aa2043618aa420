package app.download.manager.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.update.util.UpdateLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download service's record of its entries, kept across runs in SharedPreferences (one
 * serialised entry per id). Every update or removal is passed on to the observable
 * app.download.store.EntryStore, so observers see progress and completion.
 */
public class EntryStore {

    private static final String PREFS = "download_entries";

    private final Context context;
    private final SharedPreferences prefs;
    private final LinkedHashMap<String, DownloadEntry> entries = new LinkedHashMap<>();

    private EntryStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            DownloadEntry entry = decode(String.valueOf(e.getValue()));
            if (entry != null) {
                entries.put(e.getKey(), entry);
            }
        }
    }

    public static EntryStore create(Context context) {
        return new EntryStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public synchronized boolean contains(String id) {
        return id != null && entries.containsKey(id);
    }

    public synchronized DownloadEntry get(String id) {
        return entries.get(id);
    }

    public synchronized ArrayList<DownloadEntry> getAll() {
        return new ArrayList<>(entries.values());
    }

    /**
     * Keeps the entry; it is written to storage on every status change but not on each progress
     * step while downloading.
     */
    public void update(DownloadEntry entry) {
        if (entry == null || entry.id == null) return;
        synchronized (this) {
            DownloadEntry old = entries.put(entry.id, entry);
            if (old == null || old != entry || entry.status != DownloadStatus.downloading) {
                prefs.edit().putString(entry.id, encode(entry)).apply();
            }
        }
        app.download.store.EntryStore.of(context).changed(entry);
    }

    public void remove(DownloadEntry entry) {
        if (entry == null || entry.id == null) return;
        synchronized (this) {
            entries.remove(entry.id);
            prefs.edit().remove(entry.id).apply();
        }
        app.download.store.EntryStore.of(context).removed(entry);
    }

    private static String encode(DownloadEntry entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(entry);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            UpdateLogger.error("store entry: " + e);
            return "";
        }
    }

    private static DownloadEntry decode(String text) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return (DownloadEntry) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
