/*
 * Carries the parameters for building a channel's playback URL: ids, user and box identifiers, a
 * time-shift offset, and start and end UTC times. Each check method validates these for one URL
 * type and returns an error message, which is empty when the input is valid; quickCheck picks the
 * check from the type. getDealedPlayUrl then appends the time query parameters for that type.
 * getStbid passes the stored box id through UserManager.resolveTvid on every call.
 */
package com.nornezo.iptv.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import live.user.UserManager;

public class LiveUrlOption {

    public String channelId;
    public String channelName;
    public String programName;
    public String thirdUserId;
    public String stbid;
    public String location;
    public String sid;

    public String offset;

    public String duration;


    //回看参数
    public String startUTCtime;
    public String endUTCtime;

    public boolean isUsingSystemPlayer = true;

    public LiveUrlOption() {
    }

    public String getChannelId() {
        return channelId==null?"":channelId;
    }

    public String getChannelName() {
        return channelName==null?"":channelName;
    }

    public String getProgramName() {
        return programName==null?"":programName;
    }

    public String getThirdUserId() {
        return thirdUserId==null?"":thirdUserId;
    }

    public String getStbid() {
        return UserManager.getInstance().resolveTvid(stbid);
    }

    public String getLocation() {
        return location==null?"":location;
    }

    public String getOffset() {
        return offset==null?"":offset;
    }

    public String getStartUTCtime() {
        return startUTCtime==null?"":startUTCtime;
    }

    public String getEndUTCtime() {
        return endUTCtime==null?"":endUTCtime;
    }

    /**
     * Base check that the other checks end with: channelId must be non-empty, and then the
     * resolved getStbid value, not the raw field, must be non-empty; the first failing message is
     * returned.
     */
    public String primeCheck(){
        String errMsg = "";
        if(TextUtils.isEmpty(channelId)){
            errMsg = "频道id为空";
        }else if(TextUtils.isEmpty(getStbid())){
            errMsg = "stbId为空，且未转换为tvid";
        }
        return errMsg;
    }

    /**
     * Used for types 2 and 3. It needs offset or startUTCtime, and a startUTCtime passes only if
     * it contains both "T" and "Z", which is a substring test and not a date parse; primeCheck
     * runs last.
     */
    public String seekCheck(){
        String errMsg = "";
        if(TextUtils.isEmpty(offset) && TextUtils.isEmpty(startUTCtime)){
            errMsg = "时移参数offset 和 startUTCtime 均为空！";
        }else if(!TextUtils.isEmpty(startUTCtime) && !(startUTCtime.contains("Z") && startUTCtime.contains("T"))){
            errMsg = "请检查startUTCtime是否符合标准UTC格式";
        }else{
            errMsg = primeCheck();
        }
        return errMsg;
    }

    /**
     * Check for type 4: the start time and then the end time must each be present and contain "T"
     * and "Z" before primeCheck runs.
     */
    public String backCheck(){
        String errMsg = "";
        if(TextUtils.isEmpty(startUTCtime)){
            return "回看参数 startUTCtime 为空！";
        }else if(!TextUtils.isEmpty(startUTCtime) && !(startUTCtime.contains("Z") && startUTCtime.contains("T"))){
            errMsg = "请检查startUTCtime是否符合标准UTC格式";
        }else if (TextUtils.isEmpty(endUTCtime)){
            return "回看参数 endUTCtime 为空！";
        }else if(!TextUtils.isEmpty(endUTCtime) && !(endUTCtime.contains("Z") && endUTCtime.contains("T"))){
            return "请检查 endUTCtime 是否符合标准UTC格式";
        }else{
            errMsg = primeCheck();
        }
        return errMsg;
    }

    /**
     * True when the chosen check returns an empty message; any type outside 1 to 4 skips checking
     * and always passes.
     */
    public boolean quickCheck(int urlType){
        String errMsg = "";
        switch (urlType){
            case 1:
                errMsg = primeCheck();
                break;
            case 2:
            case 3:
                errMsg = seekCheck();
                break;
            case 4:
                errMsg = backCheck();
                break;
            default:
                break;
        }
        return TextUtils.isEmpty(errMsg);
    }

    /**
     * 处理播放url
     * @param url 播放地址
     * @param urlType 播放类型
     * @return 拼接参数后的播放地址
     */
    public String getDealedPlayUrl(String url, int urlType){
        // Each branch appends text that starts with "&", so url should already hold a query
        // string. Type 3 prefers offset and falls back to starttime, and type 2 does the reverse,
        // so with both values set, type 3 adds offset=... and type 2 adds starttime=.... Type 4
        // adds both times, and other types return url unchanged.
        switch (urlType){
            default:
                break;
            case 3:
                url += TextUtils.isEmpty(offset) ? "&starttime=" + formatStartTime() : "&offset=" + offset;
                break;
            case 4:
                url += "&starttime=" + formatStartTime() + "&endtime=" + formatEndTime();
                break;
            case 2:
                url += TextUtils.isEmpty(startUTCtime) ? "&offset=" + offset : "&starttime=" + formatStartTime();
                break;
        }
        return url;
    }

    public String formatStartTime(){
        return this.startUTCtime;
    }

    public String formatEndTime(){
        return this.endUTCtime;
    }

    private String getTimeFromCSTtoUTC(String cstTime){
        String utcTime = cstTime;
        try {
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date oDate = fromFormat.parse(cstTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(oDate);
            cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) - 8);
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            utcTime = toFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcTime;
    }

    /**
     * String fields read through getters become empty strings in place of null, and stbid stores
     * the id already resolved by getStbid; sid, offset, duration and the UTC times are copied raw,
     * and isUsingSystemPlayer stays true.
     */
    public LiveUrlOption(LiveUrlOption bean) {
        channelId = bean.getChannelId();
        channelName = bean.getChannelName();
        programName = bean.getProgramName();
        thirdUserId = bean.getThirdUserId();
        stbid = bean.getStbid();
        location = bean.getLocation();
        sid = bean.sid;
        offset = bean.offset;
        duration = bean.duration;
        startUTCtime = bean.startUTCtime;
        endUTCtime = bean.endUTCtime;
    }
}
