/*
 * Stand-in for the report sinks: the data-report collector (report.example, POST
 * /util-servlet/clientservice?message&topic), which records each report, and the log bucket host
 * of the OSS service (<bucket>.<endpoint>.aliyuncs.com), which stores each object PUT to it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReportHosts implements StandInServer.Host {

    /** Each data report received, as its parameters (message, topic...). */
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    /** "bucket/objectKey" -> content of each object stored. */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    @Override
    public boolean serves(String host) {
        return "report.example".equals(host) || host.endsWith(".aliyuncs.com");
    }

    @Override
    public void handle(HttpExchange ex, String path) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (host.endsWith(".aliyuncs.com")) {
            if (!"PUT".equals(ex.getRequestMethod()) || !host.contains(".oss-")) {
                StandInServer.reply(ex, 405, "text/plain", "PUT <bucket>.<endpoint>/<key> only");
                return;
            }
            OBJECTS.put(host.substring(0, host.indexOf('.')) + path, StandInServer.body(ex));
            StandInServer.reply(ex, 200, "text/plain", "");
        } else if ("/util-servlet/clientservice".equals(path)) {
            REPORTS.add(StandInServer.params(ex));
            StandInServer.reply(ex, 200, "application/json; charset=utf-8", "{\"code\":0,\"msg\":\"success\"}");
        } else {
            StandInServer.reply(ex, 404, "text/plain", "no such endpoint " + path);
        }
    }
}
