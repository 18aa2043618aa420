package com.syterix.mylibprintlog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging set-up shared by the mylib* libraries. printStackTrace writes a caught exception,
 * with its whole stack trace, through the caller's Logger at error level.
 */
public class ConfigureLog4J {

    public static void printStackTrace(Throwable e, Logger log) {
        if (e == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        if (log != null) {
            log.error(sw.toString());
        } else {
            System.err.print(sw.toString());
        }
    }
}
