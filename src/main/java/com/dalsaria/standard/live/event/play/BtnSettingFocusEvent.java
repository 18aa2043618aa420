package com.dalsaria.standard.live.event.play;

/**
 * 设置按钮获取焦点事件
 */
public class BtnSettingFocusEvent {
}
