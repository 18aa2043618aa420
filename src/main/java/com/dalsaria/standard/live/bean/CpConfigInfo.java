package com.dalsaria.standard.live.bean;

/**
 * One area the API host serves (GET /publics/cp): its cp code and city name.
 */
public class CpConfigInfo {
    private String cp;
    private String name;

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
