package com.dalsaria.lerad.entity.settings;

import java.io.Serializable;

/**
 * The value of a settings event; {@link SettingsSingleValue} is the one-number kind.
 */
public class SettingsValue implements Serializable {
}
