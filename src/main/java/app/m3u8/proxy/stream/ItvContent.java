package app.m3u8.proxy.stream;

import app.offline.stream.UrlInfo;

/**
 * The portal settings of the proxy, held in UrlInfo's fields: portalUrl, operatorId, userToken and
 * checkKey (the check key of mediaid:// requests).
 */
public class ItvContent extends UrlInfo {
}
