package com.dalsaria.standard.live.event.play;

/**
 * 个人中心点击头像事件。
 */
public class PersonCenterClickAvatarEvent {
}
