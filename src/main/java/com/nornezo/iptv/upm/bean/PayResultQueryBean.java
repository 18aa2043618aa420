/*
 * Models a payment-result query response: its own code plus a data object whose params carry a
 * numeric status and a description text.
 */
package com.nornezo.iptv.upm.bean;

import com.nornezo.iptv.Common.NetworkCodeAndMsg;

public class PayResultQueryBean extends NetworkCodeAndMsg {

    public int code;
    public DataBean data;
    public static class DataBean {

        public int code;
        public String description;
        public ParamsBean params;

        public static class ParamsBean {

            public int status;
            public String desc;

            /**
             * A null description reads as an empty string.
             */
            public String getDesc() {
                return desc==null?"":desc;
            }
        }
    }
}
