/*
 * Classifies the running build by comparing the app key from DalsaRiaLive with fixed keys, and
 * builds an operator-plus-area string for queries.
 */
package com.dalsaria.standard.live.util;

import com.dalsaria.standard.live.DalsaRiaLive;

/**
 * 多分支区域管理
 */
public class BranchAreaManager {
    //特殊area

    //tv home
    private static final String TV_HOME_APP_KEY = "TV_HOME_APP_KEY_PLACEHOLDER";
    private static final String TV_HOME_NEW_APP_KEY = "TV_HOME_NEW_APP_KEY_PLACEHOLDER";

    private static final String BSL_APP_KEY = "BSL_APP_KEY_PLACEHOLDER";

    private static final String OS_APP_KEY = "OS_APP_KEY_PLACEHOLDER";

    /**
     * Returns false regardless of the app key.
     */
    public static boolean isOSLive() {
        return false;
    }


    /**
     * Either of the two keys counts as the TV home build.
     */
    public static boolean isTVHome() {
        return TV_HOME_APP_KEY.equals(DalsaRiaLive.getInstance().getAppKey())
                || TV_HOME_NEW_APP_KEY.equals(DalsaRiaLive.getInstance().getAppKey());
    }

    public static boolean isBSL() {
        return BSL_APP_KEY.equals(DalsaRiaLive.getInstance().getAppKey());
    }

    /**
     * 运营商信息,用于查询
     */
    public static String getOperatorAndAreaName() {
        // Yields the app key, an underscore, then the stored area name, which defaults to empty,
        // so an unset area gives a string ending in the underscore.
        return new StringBuffer().append(DalsaRiaLive.getInstance().getAppKey() + "_" + CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_NAME, "")).toString();
    }


}
