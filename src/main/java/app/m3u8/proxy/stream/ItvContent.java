package app.m3u8.proxy.stream;

import app.offline.stream.UrlInfo;

/**
 * The portal settings of the proxy: token holds the portal base URL, backupUrl the operator id,
 * url the user token string and path the check key of mediaid:// requests (UrlInfo's fields).
 */
public class ItvContent extends UrlInfo {
}
