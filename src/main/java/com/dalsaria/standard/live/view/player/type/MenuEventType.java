/*
 * Two enums name the entries of a first-level menu and of a settings menu; the shown code only
 * declares the constants, and none carries data or behavior.
 */
package com.dalsaria.standard.live.view.player.type;

public class MenuEventType {

    public enum FirstMenu{
        PERSON,
        FAVORITE,
        CENTER_TV,
        AREA_TV,
        LOCAL_TV,
        LOOK_LIKE,
        SETTING
    }

    public enum SettingMenu{
        SETTING,//设置按钮
        DEFINITION_SETTING,//清晰度设置
        RATE_SETTING,//帧率设置
        PLAYER_SETTING,//解码方式设置
        CLEAR_CACHE,//清缓存
        REPORT_PROBLEM,//回报问题
        ABOUT_US,//关于我们
        PERSON_CENTER,//个人中心
        CITY_INFO,//地市信息
    }

}
