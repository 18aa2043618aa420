/*
 * Mutable holder used both as a cached table row and as a menu item. The stored fields match the
 * table's columns; four more fields hold in-memory state that reads null until set again. No
 * setter validates its input.
 */
package com.dalsaria.standard.live.db.table;

import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.EpgBean;

/**
 * One channel: a row of table ChannelDetailBean (columns as ChannelListBeanDao_Impl binds them) and
 * the channel shown in the menus. belongCateId, currentEpg, currentProgramBean and
 * nextProgramName are not stored.
 */
public class ChannelDetailBean {
    /**
     * Row key of the AUTOINCREMENT column, separate from channelId; two rows may share a channelId
     * but never an id.
     */
    private int id;
    private String channelId;
    private String name;
    private String categoryId;
    private String icon;
    /**
     * Stored NOT NULL, so an unset number reads as 0.
     */
    private int num;
    private String caps;
    /**
     * An int flag, not a boolean; nothing here limits it to 0 or 1.
     */
    private int isCollect;
    /**
     * A String, unlike isCollect, so its column is TEXT and a null is kept as null.
     */
    private String isPay;
    /**
     * Stored in an INTEGER NOT NULL column; nothing here sets it, so it stays 0 unless a caller
     * stamps it before insert.
     */
    private long saveTimeMill;
    /**
     * Held as text, so any numeric use means parsing it first.
     */
    private String maxShiftTime;
    private String currentProgramName;
    private String programId;
    /**
     * Boolean fields such as isReplay, sdkPlay and showLimitedFree go into INTEGER NOT NULL
     * columns as 1 or 0.
     */
    private boolean isReplay;
    private String playUrl;
    /** the area's SDK gives the play URL; only the API host's /data/channel lists channels with their own URL */
    private boolean sdkPlay = true;
    /**
     * The table names this column isShowLimitedFree, so the field name and the column name differ.
     */
    private boolean showLimitedFree;

    /**
     * Kept apart from the stored categoryId; nothing here copies one into the other.
     */
    private String belongCateId;
    /**
     * currentEpg and currentProgramBean hold in-memory programme objects; nothing here keeps them
     * in step with the stored currentProgramName and programId.
     */
    private EpgBean currentEpg;
    private CommonChannelProgramBean currentProgramBean;
    /**
     * Held only in memory, like the two fields above, and never derived from them here.
     */
    private String nextProgramName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCaps() {
        return caps;
    }

    public void setCaps(String caps) {
        this.caps = caps;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public long getSaveTimeMill() {
        return saveTimeMill;
    }

    public void setSaveTimeMill(long saveTimeMill) {
        this.saveTimeMill = saveTimeMill;
    }

    public String getMaxShiftTime() {
        return maxShiftTime;
    }

    public void setMaxShiftTime(String maxShiftTime) {
        this.maxShiftTime = maxShiftTime;
    }

    public String getCurrentProgramName() {
        return currentProgramName;
    }

    public void setCurrentProgramName(String currentProgramName) {
        this.currentProgramName = currentProgramName;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * Named getIsReplay, while sdkPlay and showLimitedFree use is-prefixed getters; keep
     * getIsReplay and setIsReplay matched when renaming.
     */
    public boolean getIsReplay() {
        return isReplay;
    }

    public void setIsReplay(boolean isReplay) {
        this.isReplay = isReplay;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public boolean isSdkPlay() {
        return sdkPlay;
    }

    /**
     * A new bean starts with sdkPlay true, so a channel with its own playUrl needs an explicit
     * setSdkPlay(false).
     */
    public void setSdkPlay(boolean sdkPlay) {
        this.sdkPlay = sdkPlay;
    }

    public boolean isShowLimitedFree() {
        return showLimitedFree;
    }

    /**
     * Writes the field behind the isShowLimitedFree column.
     */
    public void setShowLimitedFree(boolean showLimitedFree) {
        this.showLimitedFree = showLimitedFree;
    }

    public String getBelongCateId() {
        return belongCateId;
    }

    public void setBelongCateId(String belongCateId) {
        this.belongCateId = belongCateId;
    }

    public EpgBean getCurrentEpg() {
        return currentEpg;
    }

    public void setCurrentEpg(EpgBean currentEpg) {
        this.currentEpg = currentEpg;
    }

    public CommonChannelProgramBean getCurrentProgramBean() {
        return currentProgramBean;
    }

    public void setCurrentProgramBean(CommonChannelProgramBean currentProgramBean) {
        this.currentProgramBean = currentProgramBean;
    }

    public String getNextProgramName() {
        return nextProgramName;
    }

    public void setNextProgramName(String nextProgramName) {
        this.nextProgramName = nextProgramName;
    }
}
