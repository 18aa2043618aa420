/*
 * Empty class with no state; its type alone identifies the event.
 */
package com.dalsaria.standard.live.event.play;

public class ChannelFirstRecoverFocusEvent {
    /**
     * 给第一层展开事件，用于恢复焦点
     */
}
