/*
 * Carries one ChannelSettingEnum value, such as an aspect ratio or player type, fixed at
 * construction because the field is final and has no setter.
 */
package com.dalsaria.standard.live.event.play;

import com.dalsaria.standard.live.util.ChannelSettingEnum;

/**
 * 全屏播放器设置事件
 * 比例/播放器类型
 */
public class PlayVideoSettingEvent {

    private final ChannelSettingEnum settingValue;

    public PlayVideoSettingEvent(ChannelSettingEnum settingValue) {
        this.settingValue = settingValue;
    }

    public ChannelSettingEnum getSettingValue() {
        return settingValue;
    }
}
