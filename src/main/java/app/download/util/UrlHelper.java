package app.download.util;

/**
 * Hook for rewriting a download url before it is requested; urls are used as given.
 */
public class UrlHelper {
    public static String rewriteUrl(String url) {
        return url;
    }
}
