/*
 * Holds the codes the screens compare against and the tests built on them. Every test calls equals
 * on a constant, so a null code gives false, and the bean overloads give false for a null bean.
 * isVip reads the stored user and token, and isYouXianBg reads the area-check result from
 * LiveCpUtil.
 */
package com.dalsaria.standard.live.util.live;

import android.text.TextUtils;

import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.TimeUtil;

/**
 * The rules the screens test: play type ("3" live, "1" playback, "2" time shift), the channel's
 * isPay ("0" free, "1" paid with a trial, "2" paid without), VIP and the splash background.
 */
public class LiveJudgeUtil {

    /**
     * Play types arrive as strings, so they are compared as strings and never parsed.
     */
    public static final String PLAY_TYPE_LIVE = "3";
    public static final String PLAY_TYPE_PLAY_BACK = "1";
    public static final String PLAY_TYPE_TIME_SHIFT = "2";

    private static final String PAY_FREE = "0";
    private static final String PAY_CAN_SEE = "1";
    private static final String PAY_NO_CAN_SEE = "2";

    public static boolean isLive(String playType) {
        return PLAY_TYPE_LIVE.equals(playType);
    }

    public static boolean isLive(CommonChannelPlayBean playBean) {
        return playBean != null && isLive(playBean.getPlayType());
    }

    public static boolean isPlayBack(String playType) {
        return PLAY_TYPE_PLAY_BACK.equals(playType);
    }

    public static boolean isPlayBack(CommonChannelPlayBean playBean) {
        return playBean != null && isPlayBack(playBean.getPlayType());
    }

    public static boolean isTimeShift(String playType) {
        return PLAY_TYPE_TIME_SHIFT.equals(playType);
    }

    public static boolean isTimeShift(CommonChannelPlayBean playBean) {
        return playBean != null && isTimeShift(playBean.getPlayType());
    }

    /**
     * True for either of the two non-live types; null and unknown codes give false.
     */
    public static boolean isPlayBackOrTimeShift(String playType) {
        return isPlayBack(playType) || isTimeShift(playType);
    }

    public static boolean isPlayBackOrTimeShift(CommonChannelPlayBean playBean) {
        return playBean != null && isPlayBackOrTimeShift(playBean.getPlayType());
    }

    /**
     * A logged-in user whose membership (isVip 1) has not ended (vetime in seconds).
     */
    public static boolean isVip() {
        UserInfoBean userInfo = CommonSpUtil.getUserInfo();
        // An empty token counts as logged out even when user info is still stored.
        if (userInfo == null || TextUtils.isEmpty(CommonSpUtil.getToken())) {
            return false;
        }
        // vetime is in seconds and multiplying by 1000L turns it into milliseconds in long
        // arithmetic; vetime 1700000000 gives 1700000000000 ms, which must be later than now, and
        // isVip must be exactly 1.
        return userInfo.getIsVip() == 1 && userInfo.getVetime() * 1000L > TimeUtil.getCurrentTimeMill();
    }

    /**
     * An empty isPay counts as free.
     */
    public static boolean isFree(String isPay) {
        // Unlike the other two tests, null or "" gives true here, so a channel without the field
        // plays as free.
        return TextUtils.isEmpty(isPay) || PAY_FREE.equals(isPay);
    }

    public static boolean isPayCanSee(String isPay) {
        return PAY_CAN_SEE.equals(isPay);
    }

    public static boolean isPayNoCanSee(String isPay) {
        return PAY_NO_CAN_SEE.equals(isPay);
    }

    /**
     * The area check names the splash background: "youxian" (cable) or else broadband.
     */
    public static boolean isYouXianBg() {
        IpShiftBean ipShiftBean = LiveCpUtil.getIpShiftBean();
        // Each step may be null, and any null along the chain gives the broadband background.
        HuNanLocalBean localBean = ipShiftBean == null ? null : ipShiftBean.getLocalBean();
        return localBean != null && "youxian".equals(localBean.getSplashBgPic());
    }
}
