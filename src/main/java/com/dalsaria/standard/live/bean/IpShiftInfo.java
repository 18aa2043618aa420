package com.dalsaria.standard.live.bean;

/**
 * Relocation info (GET /publics/getBindMacInfo): the bound province and the URL of the relocation QR code.
 */
public class IpShiftInfo {
    private String province;
    private String locateUrl;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLocateUrl() {
        return locateUrl;
    }

    public void setLocateUrl(String locateUrl) {
        this.locateUrl = locateUrl;
    }
}
