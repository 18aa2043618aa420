package com.dalsaria.standard.live.event.play;

/**
 * 跳转到充值界面事件
 */
public class JumpRechargeEvent {
}
