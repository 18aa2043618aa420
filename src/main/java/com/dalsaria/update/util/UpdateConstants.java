package com.dalsaria.update.util;

public class UpdateConstants {
    /** 更新包下载目录名 */
    public static final String downloadTag = "DalsariaUpdate";
}
