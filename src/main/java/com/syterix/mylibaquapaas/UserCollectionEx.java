/*
 * Plain data holder for one user collection as the request helpers handle it. Public fields hold
 * the collection attributes, and a nested member type holds its users; there is no behaviour of
 * its own.
 */
package com.syterix.mylibaquapaas;

import com.syterix.mylibbase.Payload;

import java.util.List;

import org.json.JSONObject;

/**
 * /usercoll{usercollId} 的实体定义，无充血类实现。
 *
 */
public class UserCollectionEx extends Payload {
    /**
     * ID，唯一标识符。
     */
    public String id;

    /**
     * 用户自定义共享集合名称。
     */
    public String title;

    /**
     * 创建时间。
     */
    public String create_time;

    /**
     * 最后更新的时间（包括增加用户，删除用户和修改用户在该共享集合中的属性）
     */
    public String last_modify_time;

    /**
     * 管理员都可以拉人和踢人。
     */
    public String[] admins;

    /**
     * Json。
     */
    public JSONObject metadata;

    /**
     * 该共享集合关联的app_key。
     */
    public String app_key;

    /**
     * Elements are the nested User type below, not the package's User class.
     */
    public List<User> users;

    public static class User extends Payload {
        /**
         * 用户在共享集合中的名称，唯一值。
         */
        public String user_name;

        /**
         * 用户加入共享集合当前所处的状态：confirming,accepted,rejected。
         */
        public String status;

        /**
         * 用户在共享组件中的描述。
         */
        public String description;
    }
}
