/*
 * Mirrors the push server's time reply as two nested holders, Meta for the status code and Data
 * for the timestamp. A reader goes through getMeta() and getData(), either of which may be null,
 * before reading a value.
 */
package com.dalsaria.standard.live.http.response;

/**
 * The push server's clock: {meta:{status_code}, data:{timestamp}}.
 */
public class TimeStampResponse {
    private Meta meta;
    private Data data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Meta {
        /**
         * The snake_case name, kept in the getter and setter, matches the key of the reply given
         * in the class comment.
         */
        private int status_code;

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }
    }

    public static class Data {
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
