/*
 * Holds one push frame; data is typed Object, so its shape depends on cmd.
 */
package com.dalsaria.standard.live.bean;

/**
 * A push frame: cmd ("connect" or "msg") and its data.
 */
public class WanMessage {
    private String cmd;
    /**
     * A reader must check the runtime type of data, or convert it, before reading any field.
     */
    private Object data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Nested holder of a single ws_id string.
     */
    public static class WsData {
        private String ws_id;

        public String getWs_id() {
            return ws_id;
        }

        public void setWs_id(String ws_id) {
            this.ws_id = ws_id;
        }
    }
}
