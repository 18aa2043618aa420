package com.ixrevan.living.sdk.api.model;

/**
 * 视频显示比例
 */
public interface VideoRatio {

    /**
     * 原始的
     */
    int RATIO_ORIGINAL = 0;

    /**
     * 2.35：1 比例
     */
    int RATIO_235_100 = 1;

    /**
     * 16:9 比例
     */
    int RATIO_16_9 = 2;

    /**
     * 4:3 比例
     */
    int RATIO_4_3 = 3;

    /**
     * 填充全屏
     */
    int RATIO_FILL = 4;
}
