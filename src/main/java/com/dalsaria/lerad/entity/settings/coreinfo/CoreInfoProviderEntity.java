/*
 * Carries the ROM update record kept by the launcher settings provider as a set of strings, with
 * one getter and one setter per field and no logic between them. Because even the flags and the
 * size are strings, callers compare and parse them themselves, and any field that was never set
 * reads as null.
 */
package com.dalsaria.lerad.entity.settings.coreinfo;

/**
 * ROM (core) update state as kept by the launcher settings provider; flags are "true"/"false".
 */
public class CoreInfoProviderEntity implements java.io.Serializable {

    private String id;
    /**
     * Holds the text form of a flag, so a check needs "true".equals(value), which also treats null
     * as no update needed.
     */
    private String isNeedUpdate;
    private String roomOnlineCode;
    private String updateDes;
    /**
     * The size is kept as text; turning it into a number is left to the caller, who must cope with
     * null or non-numeric text.
     */
    private String roomOnlineSize;
    private String roomLocalVersionName;
    private String roomOnlineVersionName;
    /**
     * Uses the same "true"/"false" string form as isNeedUpdate.
     */
    private String isHotIgnore;
    private String filePath;

    public CoreInfoProviderEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(String isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public String getRoomOnlineCode() {
        return roomOnlineCode;
    }

    public void setRoomOnlineCode(String roomOnlineCode) {
        this.roomOnlineCode = roomOnlineCode;
    }

    public String getUpdateDes() {
        return updateDes;
    }

    public void setUpdateDes(String updateDes) {
        this.updateDes = updateDes;
    }

    public String getRoomOnlineSize() {
        return roomOnlineSize;
    }

    public void setRoomOnlineSize(String roomOnlineSize) {
        this.roomOnlineSize = roomOnlineSize;
    }

    public String getRoomLocalVersionName() {
        return roomLocalVersionName;
    }

    public void setRoomLocalVersionName(String roomLocalVersionName) {
        this.roomLocalVersionName = roomLocalVersionName;
    }

    public String getRoomOnlineVersionName() {
        return roomOnlineVersionName;
    }

    public void setRoomOnlineVersionName(String roomOnlineVersionName) {
        this.roomOnlineVersionName = roomOnlineVersionName;
    }

    public String getIsHotIgnore() {
        return isHotIgnore;
    }

    public void setIsHotIgnore(String isHotIgnore) {
        this.isHotIgnore = isHotIgnore;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
