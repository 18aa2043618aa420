/*
 * Holds the result of a play-address request: the main play URL in data, an optional trial URL
 * with its trial minutes, and a CDN timeout in minutes kept as text. Callers post-process it
 * through two public steps. decryptUrl turns encoded addresses into plain URLs and drops the trial
 * URL when no trial minutes are given. addPlayParam appends the user, set-top box and tv query
 * parameters to whatever each address holds at that moment, so calling it before decryptUrl would
 * attach them to still-encoded text. String getters return "" instead of null, so callers need no
 * null checks.
 */
package com.nornezo.iptv.obmp.bean;

import android.content.Context;
import android.text.TextUtils;

import com.nornezo.decode.DecryptUtil;
import com.nornezo.iptv.Common.NetworkCodeAndMsg;

import live.user.UserManager;
import live.util.SdkLog;

/**
 * obmp接口返回结果
 */
public class ObmpResultBean extends NetworkCodeAndMsg {

    public int count;
    public String data; // 正式播放地址
    public int tl;
    public String channelName; // 频道名称
    public String hasRecord;
    public int ctl;
    public String supportShift; // 是否支持时移
    /**
     * Minutes as text; getIntFailureTime turns it into a number, with 0 meaning missing or
     * unparseable.
     */
    public String failureTime; // cdn超时分钟数
    /**
     * Kept as text; getIntTrialLimit gives the number, and decryptUrl uses it to decide whether
     * trialUrl is kept.
     */
    public String trialLimit; // 试看分钟数 非必须字段
    public String trialUrl; // 试看播放地址 非必须字段
    public int siteId;

    /**
     * Compares the text, not the parsed number, so a non-empty trial URL with an empty limit still
     * counts as previewable; after decryptUrl a URL survives only when the parsed limit is
     * non-zero.
     */
    public boolean isSupportPreview(){
        return !TextUtils.isEmpty(getTrialUrl()) && !getTrialLimit().equals("0");
    }

    /**
     * 自动拼接播放参数
     */
    public void addPlayParam(int livemode, String userID, String stbID){
        if (!TextUtils.isEmpty(getData())){
            data = getData() + "&livemode="+livemode+"&servicegrade=2&servicesp="+"EXAMPLESP".toLowerCase()+"&userid="+userID
                    +"&tvid="+UserManager.getInstance().getInfo("key_tvid")+"&stbid="+stbID;
        }else {
            SdkLog.logInfo("addPlayParam，正式播放地址添加失败，地址为空");
        }

        // The trial address gets the same parameters independently; an empty one is only logged
        // and left empty.
        if (!TextUtils.isEmpty(getTrialUrl())){
            trialUrl = getTrialUrl() + "&livemode="+livemode+"&servicegrade=2&servicesp="+"EXAMPLESP".toLowerCase()+"&userid="+userID
                    +"&tvid="+UserManager.getInstance().getInfo("key_tvid")+"&stbid="+stbID;
        }else {
            SdkLog.logInfo("addPlayParam，试看播放地址添加失败，地址为空");
        }
    }

    /**
     * 播放地址解密
     * @param context
     */
    public void decryptUrl(Context context){
        // Without a context nothing is decrypted and the trial URL is not cleared.
        if (context == null){
            return;
        }

        // Only strings without an http, https or file scheme are treated as encoded; plain URLs
        // pass through unchanged.
        if (isPlayUrlDecrypt(getData())){
            data = DecryptUtil.decrypt(context,1,getData());
        }

        // A limit of "abc" parses to 0 here, so its trial URL is discarded exactly like an empty
        // or "0" limit.
        if (TextUtils.isEmpty(getTrialLimit()) || getIntTrialLimit() == 0){
            SdkLog.logInfo("试看时间 == 0或者不支持，直接抛掉url");
            trialUrl = "";
        }else {
            if (isPlayUrlDecrypt(getTrialUrl())){
                trialUrl = DecryptUtil.decrypt(context,1,getTrialUrl());
            }
        }
    }

    private boolean isPlayUrlDecrypt(String url){
        return !TextUtils.isEmpty(url)
                && !url.startsWith("http://")
                && !url.startsWith("https://")
                && !url.startsWith("file://");
    }

    public String getChannelName() {
        return channelName == null?"":channelName;
    }

    public int getCount() {
        return count;
    }

    public int getCtl() {
        return ctl;
    }

    /**
     * Returns "" for null, so the emptiness checks above treat a missing address and an empty one
     * alike.
     */
    public String getData() {
        return data==null?"":data;
    }

    public String getFailureTime() {
        return failureTime==null?"":failureTime;
    }

    public String getHasRecord() {
        return hasRecord == null?"":hasRecord;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getSupportShift() {
        return supportShift == null?"":supportShift;
    }

    public int getTl() {
        return tl;
    }

    public String getTrialLimit() {
        return trialLimit == null?"":trialLimit;
    }

    public String getTrialUrl() {
        return trialUrl == null?"":trialUrl;
    }

    /**
     * Any parse failure, such as "5.5" or " 5", is logged and yields 0 rather than throwing.
     */
    public int getIntTrialLimit(){
        int limit = 0;

        if (!TextUtils.isEmpty(trialLimit)){
            try {
                limit = Integer.parseInt(trialLimit);
            }catch (Exception e){
                SdkLog.logError("试看分钟数转换失败！");
                e.printStackTrace();
            }
        }
        return limit;
    }

    public int getIntFailureTime(){
        int time = 0;

        if (!TextUtils.isEmpty(failureTime)){
            try {
                time = Integer.parseInt(failureTime);
            }catch (Exception e){
                SdkLog.logError("cdn超时分钟数转换失败！");
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Only a null data fails the check; an empty string still passes.
     */
    @Override
    public boolean checkParams(){
        return data != null;
    }
}
