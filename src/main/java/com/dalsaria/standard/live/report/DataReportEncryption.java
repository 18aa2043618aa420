/*
 * Builds the payload for analytics reports. The constructor gathers device and app attributes:
 * hardware addresses, IP, device identifiers, installed package list, app version and OS version.
 * It stores each value twice, as plain strings in unCodeBean and as DesHelper-encoded strings in
 * messageUploadBean. Each set*Detail method wraps one event in three layers: a
 * ReportDataDetailBean serialized to JSON and URL-encoded into a ReportDataActionBean, that bean
 * serialized and URL-encoded into a one-element list, and the list serialized and URL-encoded into
 * messageUploadBean's list field. Every call returns the same DataReportTotalBean with
 * messageUploadBean as its message, so a second call on one instance replaces the first event.
 */
package com.dalsaria.standard.live.report;

import android.os.Build;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.DataReportMessageBean;
import com.dalsaria.standard.live.bean.DataReportTotalBean;
import com.dalsaria.standard.live.bean.ReportDataActionBean;
import com.dalsaria.standard.live.bean.ReportDataDetailBean;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.DesHelper;
import com.dalsaria.standard.live.util.DeviceInfoUtils;
import com.dalsaria.standard.live.util.EncryptionUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：加密数据  设置数据
 * <p>
 */
public class DataReportEncryption {

    /**
     * Envelope owned by this instance; every set*Detail call puts messageUploadBean into it and
     * returns it, so callers holding an earlier result see later changes.
     */
    DataReportTotalBean dataReportTotalBean;
    /**
     * unCodeBean holds the plain values and messageUploadBean the encoded ones; only
     * messageUploadBean is attached to the envelope by the set*Detail methods.
     */
    DataReportMessageBean unCodeBean, messageUploadBean;

    public DataReportEncryption() {
        dataReportTotalBean = new DataReportTotalBean();
        messageUploadBean = new DataReportMessageBean();

        unCodeBean = new DataReportMessageBean();

        // An exception stops collection at the failing call but the object is still built. Because
        // unCodeBean is filled before messageUploadBean, a failure in the first block leaves every
        // encoded field unset.
        try {
            initUnCodeBean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is fetched again for the second bean rather than reused. Time-dependent ones,
     * such as insertTime, can therefore differ between the plain and encoded copies.
     */
    private void initUnCodeBean() {
        // 设置公共参数
        unCodeBean.setMac(ApplicationInfo.getInstance().getMacAddress()); // 设置 mac  地址
        unCodeBean.setWifimac(ApplicationInfo.getInstance().getWifiMac()); // 设置 wifi mac
        unCodeBean.setIp(ApplicationInfo.getInstance().getDeviceIP(DalsaRiaLive.getInstance().getContext())); //设置 ip
        // Channel is the operator-and-area name, an underscore, then the app channel. For example
        // "areaA" and "store" give "areaA_store".
        unCodeBean.setChannel(BranchAreaManager.getOperatorAndAreaName() + "_" + DalsaRiaLive.getInstance().getAppChannel()); // 设置 channel
        unCodeBean.setDeviceid(DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext()));
        unCodeBean.setDev_uuid(DBIdUtils.getDeviceId2(DalsaRiaLive.getInstance().getContext()));
        unCodeBean.setUuid(DBIdUtils.getUUID(DalsaRiaLive.getInstance().getContext()));
        unCodeBean.setPackagename(ApplicationInfo.getInstance().getPackageName()); // 设置 apk 包名
        unCodeBean.setVcode(String.valueOf(ApplicationInfo.getInstance().getVersionCode())); // 设置 apk 内部版本号
        unCodeBean.setVname(ApplicationInfo.getInstance().getVersionName()); // 设置 apk 外部版本号
        // The stored USER_TOKEN, or "" when none is saved.
        unCodeBean.setUserid(CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, ""));
        unCodeBean.setBrand(Build.BRAND); // 设置 品牌名称
        unCodeBean.setRommodel(DeviceInfoUtils.getProductModel()); // 设置 rom model
        unCodeBean.setCpuserial(ApplicationInfo.getInstance().getCpuSerial()); // 设置 cpuserial
        unCodeBean.setPackagelist(DBIdUtils.getAppList(DalsaRiaLive.getInstance().getContext()));
        unCodeBean.setBluetoothmac(DeviceInfoUtils.getDeviceBlueToothAddress(DalsaRiaLive.getInstance().getContext())); // 设置 bt mac
        unCodeBean.setRomvercode(String.valueOf(DeviceInfoUtils.getRomVerCode()));
        unCodeBean.setRomvername(DeviceInfoUtils.getRomVerName());
        // Serial number and box factory are always sent as empty strings, encoded the same way as
        // the other fields below.
        unCodeBean.setSn("");
        unCodeBean.setBoxfactory(""); // 设置 boxfactory, "" 值单独设置
        unCodeBean.setInsertTime(String.valueOf(TimeUtil.getCurrentTimeMill())); // 设置 插入时间
        unCodeBean.setAppname(DeviceInfoUtils.getAppName(DalsaRiaLive.getInstance().getContext()));
        // The localized R.string.android label, a space, and the release string, so release "9"
        // gives the label followed by " 9". oscode on the next line is SDK_INT in decimal, for
        // example "28".
        unCodeBean.setOsversion(ResUtil.getString(R.string.android) + " " + android.os.Build.VERSION.RELEASE);
        unCodeBean.setOscode(String.valueOf(android.os.Build.VERSION.SDK_INT));

        // Mirrors the block above field for field, but passes each value through DesHelper's
        // encode before storing it. This bean is the one that reaches the server.
        messageUploadBean.setMac(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getMacAddress()));
        messageUploadBean.setWifimac(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getWifiMac()));
        messageUploadBean.setIp(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getDeviceIP(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setChannel(DesHelper.getInstance().encode(BranchAreaManager.getOperatorAndAreaName() + "_" + DalsaRiaLive.getInstance().getAppChannel()));
        messageUploadBean.setDeviceid(DesHelper.getInstance().encode(DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setDev_uuid(DesHelper.getInstance().encode(DBIdUtils.getDeviceId2(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setUuid(DesHelper.getInstance().encode(DBIdUtils.getUUID(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setPackagename(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getPackageName()));
        messageUploadBean.setVcode(DesHelper.getInstance().encode(String.valueOf(ApplicationInfo.getInstance().getVersionCode())));
        messageUploadBean.setVname(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getVersionName()));
        messageUploadBean.setUserid(DesHelper.getInstance().encode(CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "")));
        messageUploadBean.setBrand(DesHelper.getInstance().encode(Build.BRAND));
        messageUploadBean.setRommodel(DesHelper.getInstance().encode(DeviceInfoUtils.getProductModel()));
        messageUploadBean.setCpuserial(DesHelper.getInstance().encode(ApplicationInfo.getInstance().getCpuSerial()));
        messageUploadBean.setPackagelist(DesHelper.getInstance().encode(DBIdUtils.getAppList(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setBluetoothmac(DesHelper.getInstance().encode(DeviceInfoUtils.getDeviceBlueToothAddress(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setRomvercode(DesHelper.getInstance().encode(String.valueOf(DeviceInfoUtils.getRomVerCode())));
        messageUploadBean.setRomvername(DesHelper.getInstance().encode(DeviceInfoUtils.getRomVerName()));
        messageUploadBean.setSn(DesHelper.getInstance().encode(""));
        messageUploadBean.setBoxfactory(DesHelper.getInstance().encode(""));
        messageUploadBean.setInsertTime(DesHelper.getInstance().encode(String.valueOf(TimeUtil.getCurrentTimeMill())));
        messageUploadBean.setAppname(DesHelper.getInstance().encode(DeviceInfoUtils.getAppName(DalsaRiaLive.getInstance().getContext())));
        messageUploadBean.setOsversion(DesHelper.getInstance().encode(ResUtil.getString(R.string.android) + " " + android.os.Build.VERSION.RELEASE));
        messageUploadBean.setOscode(DesHelper.getInstance().encode(String.valueOf(android.os.Build.VERSION.SDK_INT)));
    }

    /**
     * 设置启动数据内容
     *
     * @param deviceBootId
     * @param dev_operate
     * @param pageId
     * @param isPause
     */
    public DataReportTotalBean setBootDetail(String deviceBootId, String dev_operate, String pageId, String isPause) {
        // Boot event: records the operation, page and boot id plus the pause flag. The caller's
        // time is not used.
        List<String> list = new ArrayList<>();
        ReportDataDetailBean reportDataDetailBean = new ReportDataDetailBean();
        ReportDataActionBean reportDataActionBean = new ReportDataActionBean();
        reportDataDetailBean.setFunction(dev_operate);
        reportDataDetailBean.setModel(pageId);
        reportDataDetailBean.setDevboot_id(deviceBootId);
        // devaddtime and the action's insertTime read the clock separately, so the two can differ
        // by a millisecond or more.
        reportDataDetailBean.setDevaddtime(Long.toString(TimeUtil.getCurrentTimeMill()));
        reportDataDetailBean.setInit_ispause(isPause);
        // Innermost layer: the detail bean as JSON, URL-encoded and stored as the action's content
        // string.
        reportDataActionBean.setContent(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataDetailBean)));
        reportDataActionBean.setInsertTime(Long.toString(TimeUtil.getCurrentTimeMill()));
        // The action is serialized and URL-encoded in turn, making the detail text encoded twice
        // at this point.
        list.add(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataActionBean)));
        // The one-element list is serialized to a JSON array and URL-encoded again. This
        // overwrites any list left by an earlier call on this instance.
        messageUploadBean.setList(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(list)));
        dataReportTotalBean.setMessage(messageUploadBean);
        return dataReportTotalBean;
    }

    /**
     * 设置视频观看数据内容
     *
     * @param insertTime
     * @param dev_operate
     * @param pageId
     * @param play_id
     * @param cid
     * @param cidName
     * @param aid
     * @param aidName
     * @param videoId
     * @param videoName
     * @param video_type
     * @param videoDuration
     * @param actionTime
     */
    public DataReportTotalBean setWatchDetail(String insertTime, String dev_operate, String pageId, String play_id, String cid, String cidName, String aid, String aidName, String videoId, String videoName, String video_type, String videoDuration, String actionTime) {
        // Watch event: the caller's insertTime goes only to the action bean, while actionTime
        // becomes the detail's playaddtime.
        List<String> list = new ArrayList<>();
        ReportDataDetailBean reportDataDetailBean = new ReportDataDetailBean();
        ReportDataActionBean reportDataActionBean = new ReportDataActionBean();
        reportDataDetailBean.setFunction(dev_operate);
        reportDataDetailBean.setModel(pageId);
        reportDataDetailBean.setPlay_id(play_id);
        reportDataDetailBean.setCid(cid);
        reportDataDetailBean.setCid_name(cidName);
        reportDataDetailBean.setAid(aid);
        reportDataDetailBean.setAid_name(aidName);
        reportDataDetailBean.setVideo_id(videoId);
        reportDataDetailBean.setVideo_name(videoName);
        reportDataDetailBean.setVideo_type(video_type);
        reportDataDetailBean.setVideo_duration(videoDuration);
        reportDataDetailBean.setPlayaddtime(actionTime);
        reportDataActionBean.setContent(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataDetailBean)));
        reportDataActionBean.setInsertTime(insertTime);
        list.add(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataActionBean)));
        messageUploadBean.setList(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(list)));
        dataReportTotalBean.setMessage(messageUploadBean);
        return dataReportTotalBean;
    }

    /**
     * 设置收藏数据内容
     *
     * @param createTime
     */
    public DataReportTotalBean setCollectDetail(String functionType, String createTime, String dev_operate, String pageId, String cid, String cidName, String aid, String aidName, String videoId, String videoName) {
        // Collect event: functionType is stored as action on both the detail and the action bean.
        // createTime serves as both the detail's create_time and the action's insertTime.
        List<String> list = new ArrayList<>();
        ReportDataActionBean reportDataActionBean = new ReportDataActionBean();
        ReportDataDetailBean reportDataDetailBean = new ReportDataDetailBean();
        reportDataDetailBean.setFunction(dev_operate);
        reportDataDetailBean.setModel(pageId);
        reportDataDetailBean.setAction(functionType);
        reportDataDetailBean.setCid(cid);
        reportDataDetailBean.setCid_name(cidName);
        reportDataDetailBean.setAid(aid);
        reportDataDetailBean.setAid_name(aidName);
        reportDataDetailBean.setVideo_id(videoId);
        reportDataDetailBean.setVideo_name(videoName);
        reportDataDetailBean.setCreate_time(createTime);
        reportDataActionBean.setContent(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataDetailBean)));
        reportDataActionBean.setAction(functionType);
        reportDataActionBean.setInsertTime(createTime);
        list.add(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(reportDataActionBean)));
        messageUploadBean.setList(EncryptionUtil.urlEncode(FastJsonUtil.getInstance().toJson(list)));
        dataReportTotalBean.setMessage(messageUploadBean);
        return dataReportTotalBean;
    }

}
