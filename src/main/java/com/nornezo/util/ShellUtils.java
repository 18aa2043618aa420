/*
 * Runs one command through sh or su and returns its exit code, standard output and standard error
 * as text.
 */
package com.nornezo.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellUtils {

    public static class CommandResult {
        public int result = -1;
        public String successMsg;
        public String errorMsg;
    }

    /** Runs cmd with sh (or su when isRoot) and collects its output; a failure leaves result -1. */
    public static CommandResult execCommand(String cmd, boolean isRoot) {
        CommandResult r = new CommandResult();
        try {
            final Process p = new ProcessBuilder(isRoot ? "su" : "sh", "-c", cmd).start();
            // Standard error is drained on its own thread while this one reads standard output, so
            // a full pipe cannot stall the process.
            java.util.concurrent.FutureTask<String> err = new java.util.concurrent.FutureTask<String>(
                    new java.util.concurrent.Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            return read(p.getErrorStream());
                        }
                    });
            new Thread(err).start();
            r.successMsg = read(p.getInputStream());
            r.errorMsg = err.get();
            // Reached only after both streams end; on any exception result stays -1 and errorMsg
            // holds the exception message.
            r.result = p.waitFor();
        } catch (Exception e) {
            r.errorMsg = String.valueOf(e.getMessage());
        }
        return r;
    }

    private static String read(java.io.InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Every line, the last one included, gets a trailing newline.
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
