package com.nornezo.module.log;

/**
 * Where WLog writes: one method per level, and the folder for loggers that write files.
 */
public interface ILogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void setPath(String path);
}
