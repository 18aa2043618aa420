/*
 * Flat record of device and app attributes that DataReportTotalBean wraps as its message. Every
 * field is a String, including packagelist, list and insertTime, so any formatting of lists or
 * times is left to whoever sets them. Fields start null and are changed only through their
 * setters. toString prints all fields in declaration order, each one quoted.
 */
package com.dalsaria.standard.live.bean;

public class DataReportMessageBean {
    private String mac;

    private String ip;

    private String channel;

    private String deviceid;

    /**
     * Its accessors keep the underscore, as getDev_uuid and setDev_uuid, unlike the other fields.
     */
    private String dev_uuid;

    private String vname;

    private String vcode;

    private String userid;

    private String wifimac;

    private String uuid;

    /**
     * Held as one String, not a collection; this class does not split or join it.
     */
    private String packagelist;

    private String packagename;

    private String brand;

    private String rommodel;

    private String cpuserial;
    /**
     * Also a single String, separate from packagelist; the two are set independently.
     */
    private String list;

    private String bluetoothmac;

    private String romvername;

    private String romvercode;

    //电视厂商
    private String boxfactory;

    private String sn;

    /**
     * Kept as text, with no parsing or time conversion in this class.
     */
    private String insertTime;

    private String appname;

    private String osversion;

    private String oscode;

    public String getDev_uuid() {
        return dev_uuid;
    }

    public void setDev_uuid(String dev_uuid) {
        this.dev_uuid = dev_uuid;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getOscode() {
        return oscode;
    }

    public void setOscode(String oscode) {
        this.oscode = oscode;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getBluetoothmac() {
        return bluetoothmac;
    }

    public void setBluetoothmac(String bluetoothmac) {
        this.bluetoothmac = bluetoothmac;
    }

    public String getRomvername() {
        return romvername;
    }

    public void setRomvername(String romvername) {
        this.romvername = romvername;
    }

    public String getRomvercode() {
        return romvercode;
    }

    public void setRomvercode(String romvercode) {
        this.romvercode = romvercode;
    }

    public String getBoxfactory() {
        return boxfactory;
    }

    public void setBoxfactory(String boxfactory) {
        this.boxfactory = boxfactory;
    }

    /**
     * The getter and setter for sn are not next to each other; the setter comes after setIp.
     */
    public String getSn() {
        return sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getPackagelist() {
        return packagelist;
    }

    public void setPackagelist(String packagelist) {
        this.packagelist = packagelist;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getWifimac() {
        return wifimac;
    }

    public void setWifimac(String wifimac) {
        this.wifimac = wifimac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getRommodel() {
        return rommodel;
    }

    public void setRommodel(String rommodel) {
        this.rommodel = rommodel;
    }

    public String getCpuserial() {
        return cpuserial;
    }

    public void setCpuserial(String cpuserial) {
        this.cpuserial = cpuserial;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // An unset field prints as the quoted word null, for example mac='null', not as an empty
        // value.
        return "DataReportMessageBean{" +
                "mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", channel='" + channel + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", dev_uuid='" + dev_uuid + '\'' +
                ", vname='" + vname + '\'' +
                ", vcode='" + vcode + '\'' +
                ", userid='" + userid + '\'' +
                ", wifimac='" + wifimac + '\'' +
                ", uuid='" + uuid + '\'' +
                ", packagelist='" + packagelist + '\'' +
                ", packagename='" + packagename + '\'' +
                ", brand='" + brand + '\'' +
                ", rommodel='" + rommodel + '\'' +
                ", cpuserial='" + cpuserial + '\'' +
                ", list='" + list + '\'' +
                ", bluetoothmac='" + bluetoothmac + '\'' +
                ", romvername='" + romvername + '\'' +
                ", romvercode='" + romvercode + '\'' +
                ", boxfactory='" + boxfactory + '\'' +
                ", sn='" + sn + '\'' +
                ", insertTime='" + insertTime + '\'' +
                ", appname='" + appname + '\'' +
                ", osversion='" + osversion + '\'' +
                ", oscode='" + oscode + '\'' +
                '}';
    }
}
