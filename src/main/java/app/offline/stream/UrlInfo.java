package app.offline.stream;

/**
 * Mutable holder. Every field stays null until a caller assigns it.
 */
public class UrlInfo {
    public String url;
    public String path;
    public String token;
    public String backupUrl;
}
