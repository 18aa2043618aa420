package com.dalsaria.standard.live.bean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The areas (cp codes) the app serves: 1 HuNan, 2 HeBei, 3 ChongQing, 4 HeNan, 5 HuBei, 6 Sichuan,
 * 7 AnHui, and the WaSu areas 8 (ZheJiang) and 9 (JiangSu).
 */
public final class LiveAreaConstant {

    /** The cps served through the WaSu SDK; exact codes, so "1" is not one of them. */
    public static final List<String> WASU = Collections.unmodifiableList(Arrays.asList("8", "9"));

    private static final String[] AREA_NAMES = {"hunan", "hebei", "chongqing", "henan", "hubei", "sichuan", "anhui", "wasu"};

    private LiveAreaConstant() {
    }

    /**
     * The cp of an area name (as the switch.live.area property gives it): "hunan" gives "1",
     * "wasu" the first WaSu cp; "" for an unknown name.
     */
    public static String getAreaIndexByAreaName(String areaName) {
        if (areaName == null) {
            return "";
        }
        for (int i = 0; i < AREA_NAMES.length; i++) {
            if (AREA_NAMES[i].equalsIgnoreCase(areaName.trim())) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    /**
     * Every cp this build supports, comma separated, as the API host's cpList parameter.
     */
    public static String getSupportAreaCpList() {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            builder.append(i).append(',');
        }
        for (String cp : WASU) {
            builder.append(cp).append(',');
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }
}
