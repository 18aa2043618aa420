/*
 * Carries an int flag, a cp string, a result code, a message and a splash background picture. The
 * ints default to 0 and the strings to null until their setters run. IpShiftBean holds one of
 * these.
 */
package com.dalsaria.standard.live.bean;

public class HuNanLocalBean {

    /**
     * 代表是或否
     */
    private int isTrue;

    /**
     * Plain string with no checks.
     */
    private String cp;

    /**
     * 用于判断是否为湖南地区
     */
    private int resultCode;

    /**
     * 用于判断提示信息的
     */
    private String message;

    /**
     * 闪屏背景图
     */
    private String splashBgPic;

    public String getSplashBgPic() {
        return splashBgPic;
    }

    public void setSplashBgPic(String splashBgPic) {
        this.splashBgPic = splashBgPic;
    }

    public int getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // ints are printed bare and strings in quotes, so an unset string shows as 'null'.
        return "HuNanLocalBean{" +
                "isTrue=" + isTrue +
                ", cp='" + cp + '\'' +
                ", resultCode=" + resultCode +
                ", message='" + message + '\'' +
                ", splashBgPic='" + splashBgPic + '\'' +
                '}';
    }
}
