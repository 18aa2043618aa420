/*
 * Plain theme record with two int codes and three strings, each with a getter and a setter. A
 * fresh instance has type 0 and innerType 0, which the type table above lists as the default
 * theme, and its path, name and version are null.
 */
package com.dalsaria.lerad.entity.theme;

/**
 * The launcher theme in use, stored as JSON in the settings provider.
 * type: 0 default, 1 built-in, 2 custom (innerType tells which custom kind).
 */
public class ThemeInfo implements java.io.Serializable {

    private int type;
    /**
     * Meaningful only for type 2, according to the table above; nothing here enforces that or
     * checks ranges, so any int is stored as given.
     */
    private int innerType;
    private String themePath;
    private String themeName;
    private String version;

    public ThemeInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInnerType() {
        return innerType;
    }

    public void setInnerType(int innerType) {
        this.innerType = innerType;
    }

    public String getThemePath() {
        return themePath;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
