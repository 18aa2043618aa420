/*
 * Carries a first-level menu event type, plus an optional show flag or an untyped extra payload.
 */
package com.dalsaria.standard.live.event.menu;

import com.dalsaria.standard.live.view.player.type.MenuEventType;

public class MenuFirstEvent {
    private MenuEventType.FirstMenu type;
    private boolean isShow;
    private Object extraData;

    /**
     * Sets only the type, leaving isShow false and extraData null.
     */
    public MenuFirstEvent(MenuEventType.FirstMenu type) {
        this.type = type;
    }

    /**
     * No constructor sets both a payload and a show flag, so here isShow stays false.
     */
    public MenuFirstEvent(MenuEventType.FirstMenu type, Object extraData) {
        this.type = type;
        this.extraData = extraData;
    }

    /**
     * Leaves extraData null.
     */
    public MenuFirstEvent(MenuEventType.FirstMenu type, boolean isShow) {
        this.type = type;
        this.isShow = isShow;
    }

    public MenuEventType.FirstMenu getType() {
        return type;
    }

    public void setType(MenuEventType.FirstMenu type) {
        this.type = type;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
