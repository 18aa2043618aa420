/*
 * Holds the SDK version string that LogStatistic logs during init.
 */
package com.nornezo.log_service;

/**
 * 统计数据配置,此类中的数据为公共类型的数据
 */
public class Config {

    public static final String SLS_SDK_VERSION = "1.0.13";

}
