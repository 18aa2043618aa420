/*
 * Holds the single int of a SettingsEvent; a new instance reads 0 until setValue is called.
 */
package com.dalsaria.lerad.entity.settings;

/**
 * A setting that is one number.
 */
public class SettingsSingleValue extends SettingsValue implements java.io.Serializable {

    private int value;

    public SettingsSingleValue() {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
