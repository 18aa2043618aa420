package app.download;

import android.content.Context;

import app.download.manager.DownloadConfig;
import app.download.util.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Where downloads are stored and how often download actions may be sent. Each url maps to one
 * file, named by StorageUtils.getCacheFileName(url), in a directory named by Builder.setName:
 * under the app's external files directory when it is writable, else under the cache directory.
 */
public class DownloadCallback {

    /** 两次下载操作的最小间隔（毫秒） */
    private static final long ACTION_INTERVAL = 500;

    private final Context context;
    private final String downloadDir;

    protected DownloadCallback(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // null when shared storage is not available
        File base = this.context.getExternalFilesDir(null);
        if (base == null || !StorageUtils.checkWritable(new File(base, name).getPath())) {
            base = this.context.getCacheDir();
        }
        this.downloadDir = new File(base, name).getPath();
    }

    public long actionInterval() {
        return ACTION_INTERVAL;
    }

    public Context getContext() {
        return context;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    /**
     * The file for url, created (with its directory) when missing, so a download can write into it.
     */
    public File getFile(String url) {
        File file = getDownloadedFile(url, context);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            // DownloadTask2 sees the missing file and resets the entry
        }
        return file;
    }

    /**
     * The file for url, whether or not it exists.
     */
    public File getDownloadedFile(String url, Context context) {
        return new File(downloadDir, StorageUtils.getCacheFileName(url));
    }

    public static class Builder {
        private final Context context;
        private String name = "DalsariaDownload";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setName(String name) {
            if (name != null && name.length() > 0) {
                this.name = name;
            }
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(context, name);
        }
    }
}
