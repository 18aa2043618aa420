/*
 * Holds one fixed engine option as a category number, a name and a long value.
 */
package com.dalsaria.standard.live.player.options;

/**
 * One ijkplayer option: category (1 format, 2 codec, 4 player...), name and value.
 */
public class IjkOptionBean {
    private final int category;
    private final String name;
    /**
     * Stored as long, so both flags and large numeric settings fit.
     */
    private final long value;

    public IjkOptionBean(int category, String name, long value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
