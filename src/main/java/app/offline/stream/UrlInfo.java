/*
 * Plain holder of four string fields: user token, check key, portal URL and operator id.
 */
package app.offline.stream;

public class UrlInfo {
    public String userToken;
    public String checkKey;
    public String portalUrl;
    public String operatorId;
}
