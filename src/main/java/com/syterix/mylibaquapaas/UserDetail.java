/*
 * Plain data holder for a user's account details, notification devices and key/value metadata,
 * with no behaviour of its own.
 */
package com.syterix.mylibaquapaas;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;

public class UserDetail extends Payload {
    public String user_id;

    public String user_name;

    /**
     * 用户登录密码。
     */
    public String password;

    /**
     * 备注名称。
     */
    public String nick_name;

    /**
     * 支持下发通知的终端信息。
     */
    public Device[] devices;

    /**
     * 元数据，key/value格式的hash。
     */
    public MyHashMap metadata;

    /**
     * Unlike the outer class, Device does not extend Payload.
     */
    public static class Device {
        /**
         * 设备类型。
         */
        public String type;

        /**
         * 设备MAC地址
         */
        public String mac;

        /**
         * 设备型号
         */
        public String model;

        /**
         * 设备标识名称。
         */
        public String name;
    }
}
