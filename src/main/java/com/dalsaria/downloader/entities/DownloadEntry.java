/*
 * Plain download-task data carried as a Serializable value; identity rests on id alone, which the
 * one-argument constructor takes from the URL.
 */
package com.dalsaria.downloader.entities;

import java.io.Serializable;

/**
 * 一个下载任务：地址（主地址和两个备用地址）、校验值、进度与状态。按 id 判等，
 * 所以从 Intent 或存储中取出的副本与队列中的对象视为同一任务。
 */
public class DownloadEntry implements Serializable {
    public String id;
    public String url;
    public String reurl;
    public String reurl2;
    /** 本次实际请求的地址 */
    public String tempurl;
    public String md5v;
    public String packName;
    public String filePath;

    /**
     * A new entry starts idle.
     */
    public DownloadStatus status = DownloadStatus.idle;
    public float progress;
    public int currentLength;
    public int totalLength;
    public int trytimes;
    public boolean isPaused;
    public boolean isCannceled;
    public boolean isSupportRange;

    public DownloadEntry() {
    }

    public DownloadEntry(String url) {
        // The URL doubles as id, so two entries built from the same URL are equal and hash alike.
        this.id = url;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadEntry)) return false;
        String otherId = ((DownloadEntry) o).id;
        // Two entries with null ids count as equal; hashCode returns 0 for a null id to stay
        // consistent with that.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadEntry{" + id + " " + status + " " + currentLength + "/" + totalLength + "}";
    }
}
