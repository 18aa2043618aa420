/*
 * Derives playback and refresh settings from the saved config bean, falling back to fixed defaults
 * when no config is stored or a value is out of range. For player type and definition, a user
 * choice saved under its own key overrides the default taken from config.
 */
package com.dalsaria.standard.live.util;

import android.text.TextUtils;

import com.dalsaria.standard.live.http.response.CommonConfigBean;

public class ConfigUtil {
    public static long getReportingInterval() {
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        if (configBean!=null&&!TextUtils.isEmpty(configBean.getReportingInterval())){
            // The interval is kept in config as a string; null or empty falls back to 60, while a
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            return Long.parseLong(configBean.getReportingInterval());
        }
        return 60;

    }
    public static  long getIpShiftOutOfDate(){
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        if (configBean != null) {
            // Returned as-is with no floor, so a configured 0 is used; the fallback 3*24*60*60
            // equals 259200 and applies only when no config exists.
            return configBean.getPositionRefreshInterval();
        }
        return 3*24*60*60;
    }


    public static long getRetryPlayTime(){
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        // Values under 60 are ignored: a configured 30 gives 60, while 120 gives 120.
        if (configBean != null&&configBean.getRetryPlayUrlTime()>=60) {
            return configBean.getRetryPlayUrlTime();
        }
        return 60;
    }


    public static long getCacheDuration(){
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        // Floor of 5*60 = 300: a configured 200 gives 300, while 600 gives 600.
        if (configBean != null&&configBean.getCacheDuration()>=5*60) {
            return configBean.getCacheDuration();
        }
        return 5*60;
    }

    public static long getShoppingChannelCacheDuration(){
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        if (configBean != null) {
            return configBean.getAdExpire();
        }
        return 30*60;
    }

    /**
     * 获取播放器类型
     */
    public static int getPlayerEncodeType(){
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        // defaultPlayer 1, 2 and 3 map to hard, soft and system decode; any other value, or
        // missing config, keeps hard decode.
        int defaultType=ChannelSettingEnum.PLAYER_HARD_DECODE.getType();
        if (configBean!=null){
            if (configBean.getDefaultPlayer()==1){
                defaultType=ChannelSettingEnum.PLAYER_HARD_DECODE.getType();
            }else if (configBean.getDefaultPlayer()==2){
                defaultType=ChannelSettingEnum.PLAYER_SOFT_DECODE.getType();
            }else if (configBean.getDefaultPlayer()==3){
                defaultType=ChannelSettingEnum.PLAYER_SYSTEM_DECODE.getType();
            }
        }
        // A type saved under CHANNEL_PLAYER_TYPE always wins, and the config mapping only supplies
        // the default; for example, defaultPlayer 2 with nothing saved gives the soft-decode type.
        return CommonSpUtil.getInt(CommonSpUtil.SpKey.CHANNEL_PLAYER_TYPE, defaultType);
    }

    public static String getVideoDefinitionType(){
       // A saved choice wins; otherwise this uses the first clarity id from config, or "2" when
       // config has no clarity list.
       return CommonSpUtil.getString(CommonSpUtil.SpKey.VIDEO_DEFINITION_SETTING, getFirstDefinition()) ;

    }

    public static boolean isMoreDefinition(){
        return CommonSpUtil.getConfigBean() != null && !CollectionUtil.isEmpty(CommonSpUtil.getConfigBean().getClarity());
    }
    public static String getFirstDefinition(){
        if (isMoreDefinition()){
            return CommonSpUtil.getConfigBean().getClarity().get(0).getId();
        }
        return "2";
    }

    // 目前始终返回true
    public static boolean isUserOfficialAccountLogin() {
        boolean isShowAccount=true;
        if (CommonSpUtil.getConfigBean() != null) {
            isShowAccount=CommonSpUtil.getConfigBean().getLoginType()==0;
        }
        return true;
    }

    public static boolean isShowEducation(String classifyId){
     if (CommonSpUtil.getConfigBean()!=null){
         if (CommonSpUtil.getConfigBean().getCategoryId()!=null){
             // Returns false only when the configured category id equals classifyId; no config, a
             // null category id or a different id all give true.
             return !CommonSpUtil.getConfigBean().getCategoryId().equals(classifyId);
         }
     }
     return true;
    }

    public static int getIpShiftLostTimeSecond(){
        if (CommonSpUtil.getConfigBean()!=null){
            // Zero counts as unset, so a configured 0 falls back to 3*60*60 = 10800.
            if (CommonSpUtil.getConfigBean().getIpShiftLostTime()!=0){
                return CommonSpUtil.getConfigBean().getIpShiftLostTime();
            }
        }
        return 3*60*60;
    }

}
