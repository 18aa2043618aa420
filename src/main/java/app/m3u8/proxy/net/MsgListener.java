package app.m3u8.proxy.net;

/** Receives the proxy's log messages: level 4 info, 6 error; key names the event. */
public interface MsgListener {
    void onMessage(int level, String key, String val);
}
