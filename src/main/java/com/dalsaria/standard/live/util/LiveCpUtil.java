/*
 * Works out the current live area code and answers area questions from it. getAreaCp first takes a
 * debug override, set either through setAreaCp or from the switch.live.area system parameter. Next
 * it takes the local area code in the IP-shift data stored as JSON in shared preferences, and
 * finally falls back to 1. Each area check and the name lookup call getAreaCp again, so they see
 * changes to the stored data at once. setCpListInfo must run before getCurrentCpForName can return
 * a name.
 */
package com.dalsaria.standard.live.util;

import android.text.TextUtils;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.LiveAreaConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播工具类
 */

public class LiveCpUtil {
    /**
     * Area override set by setAreaCp or the debug property. getAreaCp consults it only when
     * DalsaRiaLive reports debug mode.
     */
    private static String cp;
    /**
     * Null until setCpListInfo runs. That method copies the entries in, so later changes to the
     * caller's list do not show here.
     */
    private static List<CpConfigInfo> cpList;

    public static IpShiftBean getIpShiftBean() {
        // Reads and parses the stored JSON on every call; returns null when nothing is stored.
        String ipShiftRequestDataJson = CommonSpUtil.getString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
        if (!TextUtils.isEmpty(ipShiftRequestDataJson)) {
            return FastJsonUtil.getInstance().fromJson(ipShiftRequestDataJson, IpShiftBean.class);
        }
        return null;
    }

    /**
     * 获取地域编号
     */
    public static String getAreaCp() {
        if (DalsaRiaLive.getInstance().isDebug()) {
            String liveAreaName = CommonUtil.getSystemParameters("switch.live.area");
            // The property fills cp only while cp is empty, so a value from setAreaCp takes
            // precedence. Example: after setAreaCp("3"), a debug build returns 3 whatever the
            // property says.
            if (!TextUtils.isEmpty(liveAreaName) && TextUtils.isEmpty(cp)) {
                cp = LiveAreaConstant.getAreaIndexByAreaName(liveAreaName);
            }
            if (!TextUtils.isEmpty(cp)) {
                return cp;
            }
        }
        // Outside debug mode cp is ignored. The stored data counts only if the bean exists, its
        // local bean exists and that local bean has a non-empty cp.
        if (getIpShiftBean() != null && getIpShiftBean().getLocalBean() != null && !TextUtils.isEmpty(getIpShiftBean().getLocalBean().getCp())) {
            return getIpShiftBean().getLocalBean().getCp();
        }
        // With no override and no stored data the area is 1, so isHuNan is true by default.
        return "1";
    }

    public static void setAreaCp(String areaCp) {
        cp = areaCp;
    }

    /**
     * 是否是湖南地区
     */
    public static boolean isHuNan() {
        return "1".equals(getAreaCp());
    }

    /**
     * 是否是河北地区
     */
    public static boolean isHeBei() {
        return "2".equals(getAreaCp());
    }

    /**
     * 是否是重庆地区
     */
    public static boolean isChongQing() {
        return "3".equals(getAreaCp());
    }

    /**
     * 是否是河南地区
     */
    public static boolean isHeNan() {
        return "4".equals(getAreaCp());
    }


    /**
     * 是否是湖北地区
     */
    public static boolean isHuBei() {
        return "5".equals(getAreaCp());
    }

    /**
     * 是否是四川地区
     */
    public static boolean isSichuan() {
        return "6".equals(getAreaCp());
    }

    /**
     * 是否是华数、江苏地区
     */
    public static boolean isWaSu() {
        // Tests membership in LiveAreaConstant.WASU rather than comparing against a single code.
        return LiveAreaConstant.WASU.contains(getAreaCp());
    }

    /**
     * 是否是安徽地区
     */
    public static boolean isAnHui() {
        return "7".equals(getAreaCp());
    }

    /**
     * 是否是这些地区 【支持拖动进度条】
     */
    public static boolean isSupportSeekToRealizeTimeShift() {
        return isChongQing();
    }

    /**
     * 是否为部分热播地区[没有时间轴、无法支持进度条拖动、没有试看]
     */
    public static boolean isLossTrySeeArea() {
        // True for every area except code 1 and the WASU codes, so it is false for the default
        // area 1.
        return !isHuNan() && !isWaSu();
    }

    /**
     * 保存地区配置列表
     */
    public static void setCpListInfo(List<CpConfigInfo> cpConfigInfoList) {
        if (cpList == null) {
            cpList = new ArrayList<>();
        }
        // Clearing before addAll replaces the list contents instead of appending to them.
        cpList.clear();
        cpList.addAll(cpConfigInfoList);
    }

    /**
     * 获取中文名称，例如 四川
     */
    public static String getCurrentCpForName() {
        String cp = LiveCpUtil.getAreaCp();
        if (TextUtils.isEmpty(cp)) {
            return "";
        }
        if (cpList == null || cpList.size() == 0) {
            return "";
        }
        // If codes repeat, the first matching entry wins; TextUtils.equals handles null codes.
        for (CpConfigInfo cpConfigInfo : cpList) {
            if (TextUtils.equals(cp, cpConfigInfo.getCp())) {
                return cpConfigInfo.getName();
            }
        }
        return "";
    }
}
