package sls.util;

/** The local IP found once and reused for the log source. */
public class NetUtil {
    public static String localIp;
}
