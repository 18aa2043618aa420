package com.dalsaria.lerad.entity.settings;

import com.dalsaria.lerad.entity.SignalEvent;

/**
 * A settings change pushed by the launcher, e.g. {"type":5,"settingsValue":{"value":2}}.
 */
public class SettingsEvent extends SignalEvent {

    private SettingsSingleValue settingsValue;

    public SettingsValue getSettingsValue() {
        return settingsValue;
    }

    public void setSettingsValue(SettingsSingleValue settingsValue) {
        this.settingsValue = settingsValue;
    }
}
