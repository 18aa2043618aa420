/*
 * Plain holder of four location strings, each with a getter and a setter; nothing here is parsed
 * or checked. The no-argument constructor leaves every field null until a setter or a deserializer
 * fills it, so callers must expect null for any part of the location.
 */
package com.dalsaria.lerad.entity.settings.area;

/**
 * The box's location as kept by the launcher settings provider.
 */
public class AreaAttributeEntity implements java.io.Serializable {

    private String province;
    private String city;
    private String area;
    private String cityCode;

    public AreaAttributeEntity() {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
