/*
 * Holds one offline download as OfflineApi.addTask creates it: the absolute ts URLs, a segment
 * total fixed at construction, and the status, progress, finish date, error and speed that setters
 * update. The object is Serializable, but the two m3u8 texts are transient, so they come back null
 * after deserialization.
 */
package com.jaldelio.playProxy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One offline download: the ts list of one resource at one bitrate, saved under
 * saveDir/resourceId/bitrate. The m3u8 texts live in files there and are not serialized.
 */
public class OfflineTask implements Serializable {
    /**
     * Java serialization compares this with the value stored with each task, so changing it makes
     * earlier serialized tasks unreadable.
     */
    public static final long serialVersionUID = 1L;

    private final String taskId;
    private final String resourceId;
    private final int bitrate;
    private final String saveDir;
    /**
     * Set once from the list size in the constructor; setTsTasks does not change it.
     */
    private final int tsTotalNum;
    private OfflineTaskStatus status = OfflineTaskStatus.ready;
    private int tsDownloadedNum;
    /**
     * Absolute segment URLs, in the order they appear in the index that addTask read.
     */
    private List<String> tsTasks;
    private Date finishedDate;
    private ProxyError proxyError;
    private int downloadSpeed;
    private transient String onlineM3u8;
    private transient String offlineM3u8;

    /**
     * tsTasks must not be null because its size is read here; addTask only reaches this call when
     * the index has at least one segment.
     */
    public OfflineTask(String taskId, String resourceId, int bitrate, String saveDir, List<String> tsTasks) {
        this.taskId = taskId;
        this.resourceId = resourceId;
        this.bitrate = bitrate;
        this.saveDir = saveDir;
        // The caller's list is stored as it is, so later changes to it show through getTsTasks.
        this.tsTasks = tsTasks;
        this.tsTotalNum = tsTasks.size();
    }

    public String getTaskId() {
        return taskId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public int getTsTotalNum() {
        return tsTotalNum;
    }

    public OfflineTaskStatus getStatus() {
        return status;
    }

    public void setStatus(OfflineTaskStatus status) {
        this.status = status;
    }

    public int getTsDownloadedNum() {
        return tsDownloadedNum;
    }

    public void setTsDownloadedNum(int tsDownloadedNum) {
        this.tsDownloadedNum = tsDownloadedNum;
    }

    public List<String> getTsTasks() {
        return tsTasks;
    }

    public void setTsTasks(List<String> tsTasks) {
        this.tsTasks = tsTasks;
    }

    public Date getFinishedDate() {
        return finishedDate;
    }

    public void setFinishedDate(Date finishedDate) {
        this.finishedDate = finishedDate;
    }

    public ProxyError getProxyError() {
        return proxyError;
    }

    public void setProxyError(ProxyError proxyError) {
        this.proxyError = proxyError;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setOnlineM3u8(String onlineM3u8) {
        this.onlineM3u8 = onlineM3u8;
    }

    public void setOfflineM3u8(String offlineM3u8) {
        this.offlineM3u8 = offlineM3u8;
    }
}
