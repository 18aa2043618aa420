/*
 * Describes a player or channel operation as an int command code plus two untyped payloads. The
 * constants name the allowed codes, but any int is accepted. What each payload holds depends on
 * the command, so sender and receiver must agree on its type.
 */
package com.dalsaria.standard.live.event.play;

public class FullOperateParam {

    /**
     * 节目预约事件
     */
    public static final int PROGRAM_SUBSCRIBE_EVENT = 1;
    /**
     * 获取协议指令
     */
    public static final int GET_PROTOCOL_COMMAND = 2;

    /**
     * 获取当前节目列表
     */
    public static final int GET_PROGRAM_LIST = 3;
    /**
     * 获取频道详情
     */
    public static final int GET_CHANNEL_DETAIL = 4;

    /**
     * 通知频道界面，status变更。
     */
    public static final int CHANNEL_THIRD_LIST_STATE_EVENT = 5;
    /**
     * 第二层，左键事件
     */
    public static final int CHANNEL_SECOND_LEFT_EVENT = 6;
    /**
     * 全屏点击第一层表单展开事件，需要判断是否持有焦点。
     */
    public static final int CHANNEL_FIRST_VIEW_GET_FOCUS = 7;
    /**
     * 点击取消收藏。
     */
    public static final int CHANNEL_SECOND_CANCEL_FAVORITE = 10;

    /**
     * 在第二层，取消收藏成功事件。
     */
    public static final int CHANNEL_SECOND_CANCEL_FAVORITE_SUCCESS = 12;

    /**
     * 播放比例改变。
     */
    public static final int PLAY_RATIO_CHANGE_EVENT = 11;

    /**
     * 第一层，点击了右键。
     */
    public static final int CHANNEL_FIRST_LIST_RIGHT_EVENT = 15;
    /**
     * 播放器类型改变
     */
    public static final int PLAYER_TYPE_CHANGE_EVENT = 13;

    /**
     * 获取节目单日期列表
     */
    public static final int GET_PROGRAM_DATE_LIST_EVENT = 14;
    /**
     * 点击显示/隐藏菜单，需要通知频道界面菜单状态。
     */
    public static final int PLAY_MENU_VISIBLE_STATE_EVENT = 16;
    /**
     * 主菜单点击隐藏频道列表
     */
    public static final int HIDE_CHANNEL_LIST_EVENT = 17;
    /**
     * 刷新当前正在播放的频道信息
     */
    public static final int REFRESH_CURRENT_PLAY_CHANNEL_INFO = 18;


    /**
     * The code values do not follow declaration order, for example 10, 12, 11, 15, 13, so compare
     * against the named constants, not positions.
     */
    private int command;

    /**
     * Null unless passed to a constructor or set later; both payloads are plain Objects and need a
     * cast at the receiver.
     */
    private Object extraData1;
    private Object extraData2;

    public FullOperateParam(int command) {
        this.command = command;
    }

    /**
     * The assignment order has no effect; the result equals constructing with the command and then
     * setting both payloads.
     */
    public FullOperateParam(int command, Object extraData1, Object extraData2) {
        this.extraData1 = extraData1;
        this.extraData2 = extraData2;
        this.command = command;
    }

    /**
     * Leaves extraData2 null.
     */
    public FullOperateParam(int command, Object extraData1) {
        this.command = command;
        this.extraData1 = extraData1;
    }

    public Object getExtraData1() {
        return extraData1;
    }

    public void setExtraData1(Object extraData1) {
        this.extraData1 = extraData1;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public Object getExtraData2() {
        return extraData2;
    }

    public void setExtraData2(Object extraData2) {
        this.extraData2 = extraData2;
    }
}
