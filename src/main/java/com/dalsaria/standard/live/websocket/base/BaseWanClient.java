/*
 * Abstract base for a connection client: subclasses implement opening, disconnecting and sending,
 * while the shared listener and the debug flag are stored here for them to read.
 */
package com.dalsaria.standard.live.websocket.base;

import com.dalsaria.standard.live.websocket.callback.WanClientListener;

public abstract class BaseWanClient {
    protected WanClientListener wanClientListener;
    protected boolean isDebug;

    //打开连接
    public abstract void openConnect();

    //关闭连接
    public abstract void disconnect();

    //发送信息
    public abstract void sendMessageData(Object data, String channelId);

    //是否打开log
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public void setWanClientListener(WanClientListener clientListener) {
        this.wanClientListener = clientListener;
    }
}
