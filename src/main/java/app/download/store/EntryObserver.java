package app.download.store;

import java.util.Observer;

/**
 * Observer of the download entries; the changed DownloadEntry is the notification's argument.
 */
public interface EntryObserver extends Observer {
}
