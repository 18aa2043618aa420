package app.download.task;

import com.dalsaria.downloader.entities.DownloadEntry;

import java.io.File;

/**
 * Told when a download is accepted on its last try although its md5 does not match, and when the
 * storage cannot hold a download.
 */
public interface FallbackListener {
    void onAccept(String url, File file);

    void onStorageError(DownloadEntry entry);
}
