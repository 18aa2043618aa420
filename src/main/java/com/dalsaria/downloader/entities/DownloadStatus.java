/*
 * Values of DownloadEntry.status; a new entry starts at idle.
 */
package com.dalsaria.downloader.entities;

/**
 * 下载状态
 */
public enum DownloadStatus {
    idle, waiting, connecting, downloading, pauseding, paused, resumed, cancelled, completed, error
}
