/*
 * Common envelope of EPG replies; subclasses such as PlayAddressEntity and EPGIndexEntity add
 * their payload fields beside the result object.
 */
package com.obsavio.live.mvp.model.entity;

/** EPG-style reply: result.state "0" is success, otherwise reason tells why. */
public class BaseEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        /**
         * state is a String, so success means the text "0", not a number; a reply with no result
         * object leaves getResult() null.
         */
        private String state;
        private String reason;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
