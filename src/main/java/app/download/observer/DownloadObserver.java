package app.download.observer;

import android.os.Handler;
import android.os.Looper;

import app.download.store.EntryObserver;

import com.dalsaria.downloader.entities.DownloadEntry;

import java.util.Observable;

/**
 * Receives each changed download entry on the main thread.
 */
public abstract class DownloadObserver implements EntryObserver {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onEntryChanged(DownloadEntry entry);

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof DownloadEntry)) {
            return;
        }
        final DownloadEntry entry = (DownloadEntry) data;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onEntryChanged(entry);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onEntryChanged(entry);
                }
            });
        }
    }
}
