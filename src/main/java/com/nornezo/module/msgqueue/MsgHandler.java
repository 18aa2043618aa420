package com.nornezo.module.msgqueue;

/**
 * Receives the messages of MsgQueueModule it registered for; returning true stops delivery to the
 * other handlers of the same message id.
 */
public interface MsgHandler {
    boolean handleMsg(int msgId, int arg, String strData, Object obData);
}
