package app.download.store;

import android.content.Context;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The download entries as the app sees them: every change written by the download service
 * (app.download.manager.db.EntryStore) is passed on to the observers here.
 */
public class EntryStore extends Observable {

    private static EntryStore instance;

    private final LinkedHashMap<String, DownloadEntry> entries = new LinkedHashMap<>();

    private final Object notifyLock = new Object();

    private EntryStore() {
    }

    /**
     * Created once, with the entries kept from earlier runs.
     */
    public static synchronized EntryStore of(Context context) {
        if (instance == null) {
            instance = new EntryStore();
            for (DownloadEntry entry : app.download.manager.db.EntryStore.create(context).getAll()) {
                instance.entries.put(entry.id, entry);
            }
        }
        return instance;
    }

    public void addObserver(EntryObserver observer) {
        super.addObserver(observer);
    }

    public void deleteObserver(EntryObserver observer) {
        super.deleteObserver(observer);
    }

    /**
     * The downloads not yet finished (neither completed nor cancelled), in the order they came.
     */
    public synchronized LinkedHashMap<String, DownloadEntry> entries() {
        LinkedHashMap<String, DownloadEntry> unfinished = new LinkedHashMap<>();
        for (Map.Entry<String, DownloadEntry> e : entries.entrySet()) {
            DownloadStatus status = e.getValue().status;
            if (status != DownloadStatus.completed && status != DownloadStatus.cancelled) {
                unfinished.put(e.getKey(), e.getValue());
            }
        }
        return unfinished;
    }

    public void changed(DownloadEntry entry) {
        synchronized (this) {
            entries.put(entry.id, entry);
        }
        notifyEntry(entry);
    }

    public void removed(DownloadEntry entry) {
        synchronized (this) {
            entries.remove(entry.id);
        }
        notifyEntry(entry);
    }

    private void notifyEntry(DownloadEntry entry) {
        synchronized (notifyLock) {
            setChanged();
            notifyObservers(entry);
        }
    }
}
