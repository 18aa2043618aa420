package com.dalsaria.standard.live.report.callback;

/**
 * A listener of the data reports.
 */
public interface BaseCallBack {
}
