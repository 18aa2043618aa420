/*
 * Carries one setting-menu event type; it has no setter, so the type is fixed once built.
 */
package com.dalsaria.standard.live.event.menu;

import com.dalsaria.standard.live.view.player.type.MenuEventType;

public class MenuSettingEvent {

    private MenuEventType.SettingMenu type;

    public MenuSettingEvent(MenuEventType.SettingMenu type) {
        this.type = type;
    }

    public MenuEventType.SettingMenu getType() {
        return type;
    }

}
