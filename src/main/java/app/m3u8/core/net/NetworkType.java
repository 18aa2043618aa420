/*
 * Kinds of network connection, each paired with a fixed integer code.
 */
package app.m3u8.core.net;

public enum NetworkType {
    Unknown(0),
    Wifi(1),
    Wired(2),
    Mobile(3);

    public final int code;

    NetworkType(int code) {
        this.code = code;
    }
}
