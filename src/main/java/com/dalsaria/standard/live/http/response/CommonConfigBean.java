/*
 * Holds the server's base configuration as a mutable, Serializable bean that is filled through
 * setters and read back through getters. Nested types cover channel defaults, feedback entries,
 * date entries, ws settings and clarity options. Most accessors pass their field through
 * unchanged, but two do not. getLoginType returns a constant whatever was set, and
 * getAllCategoryId substitutes a per-region fallback from LiveCpUtil when the stored id is null or
 * empty. The same instance can therefore answer getAllCategoryId differently depending on which
 * region check LiveCpUtil reports at call time.
 */
package com.dalsaria.standard.live.http.response;

import android.text.TextUtils;

import com.dalsaria.standard.live.util.LiveCpUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Since the bean is Serializable, every object held in its fields must also be serializable for
 * the whole bean to serialize. All nested types used as field types here implement Serializable.
 */
public class CommonConfigBean implements Serializable {

    private String agreement;

    private int startUpPage;//启动页配置
    private String chongQingSplashLogo;//重庆启动页兜底图
    private String invoiceQrcodeIntro;
    /**
     * Kept as a String, so callers have to parse it before using it as a number and must handle a
     * null or non-numeric value there.
     */
    private String reportingInterval; // 数据上报间隔
    private String vipBgPic;//vip背景图
    private String exitQrcodeTips;//退出二维码文字提示
    private String exitQrcode;//退出二维码
    /**
     * getContact hands out this array itself, so a caller that changes its elements changes what
     * every later reader of this bean sees.
     */
    private String[] contact;//联系方式
    private String trySeeOverAdUrl;
    private String posErrorPrompt;
    private int tryTime;
    private String userAgreement;
    private String logo;
    private long cacheDuration;
    /**
     * defaultChannel and adChannel share the ChannelDefaultInfo shape, each pairing a channel id
     * with a category id. Either stays null until its setter is called.
     */
    private ChannelDefaultInfo defaultChannel;
    private ChannelDefaultInfo adChannel;
    /**
     * DateBean is an inner class, so each element of this list can only be created together with
     * an enclosing CommonConfigBean instance.
     */
    private List<DateBean> date;
    private List<FeedbackBean> feedback;
    private long timesTamp;//服务器时间戳
    private long retryPlayUrlTime;//去重试获取播放地址的时间
    private long positionRefreshInterval;//上报播放位置的间隔
    private int defaultPlayer;//播放器配置
    private long adExpire;
    private WsConfig wsConfig;
    private List<DefinitionBean> clarity;//清晰度
    private int loginType;//用户体系0-原用户体系，1-新用户体系
    private String categoryId;//新用户体系分类id
    private String allCategoryId;//所有频道分类id
    private int ipShiftLostTime;//误差时间
    private boolean isCombinePay;//是否两步支付

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }
    public int getStartUpPage() {
        return startUpPage;
    }

    public void setStartUpPage(int startUpPage) {
        this.startUpPage = startUpPage;
    }

    public String getChongQingSplashLogo() {
        return chongQingSplashLogo;
    }

    public void setChongQingSplashLogo(String chongQingSplashLogo) {
        this.chongQingSplashLogo = chongQingSplashLogo;
    }

    public String getInvoiceQrcodeIntro() {
        return invoiceQrcodeIntro;
    }

    public void setInvoiceQrcodeIntro(String invoiceQrcodeIntro) {
        this.invoiceQrcodeIntro = invoiceQrcodeIntro;
    }

    public String getReportingInterval() {
        return reportingInterval;
    }

    public void setReportingInterval(String reportingInterval) {
        this.reportingInterval = reportingInterval;
    }

    public String getVipBgPic() {
        return vipBgPic;
    }

    public void setVipBgPic(String vipBgPic) {
        this.vipBgPic = vipBgPic;
    }

    public String getExitQrcodeTips() {
        return exitQrcodeTips;
    }

    public void setExitQrcodeTips(String exitQrcodeTips) {
        this.exitQrcodeTips = exitQrcodeTips;
    }

    public String getExitQrcode() {
        return exitQrcode;
    }

    public void setExitQrcode(String exitQrcode) {
        this.exitQrcode = exitQrcode;
    }

    public String[] getContact() {
        return contact;
    }

    public long getAdExpire() {
        return adExpire;
    }

    public void setAdExpire(long adExpire) {
        this.adExpire = adExpire;
    }

    public void setContact(String[] contact) {
        this.contact = contact;
    }

    public String getTrySeeOverAdUrl() {
        return trySeeOverAdUrl;
    }

    public void setTrySeeOverAdUrl(String trySeeOverAdUrl) {
        this.trySeeOverAdUrl = trySeeOverAdUrl;
    }

    public String getPosErrorPrompt() {
        return posErrorPrompt;
    }

    public void setPosErrorPrompt(String posErrorPrompt) {
        this.posErrorPrompt = posErrorPrompt;
    }

    public int getTryTime() {
        return tryTime;
    }

    public void setTryTime(int tryTime) {
        this.tryTime = tryTime;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public ChannelDefaultInfo getDefaultChannel() {
        return defaultChannel;
    }

    public void setDefaultChannel(ChannelDefaultInfo defaultChannel) {
        this.defaultChannel = defaultChannel;
    }

    public ChannelDefaultInfo getAdChannel() {
        return adChannel;
    }

    public void setAdChannel(ChannelDefaultInfo adChannel) {
        this.adChannel = adChannel;
    }

    public List<DateBean> getDate() {
        return date;
    }

    public void setDate(List<DateBean> date) {
        this.date = date;
    }

    public List<FeedbackBean> getFeedback() {
        return feedback;
    }

    public void setFeedback(List<FeedbackBean> feedback) {
        this.feedback = feedback;
    }

    public long getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public long getPositionRefreshInterval() {
        return positionRefreshInterval;
    }

    public long getRetryPlayUrlTime() {
        return retryPlayUrlTime;
    }

    public void setRetryPlayUrlTime(long retryPlayUrlTime) {
        this.retryPlayUrlTime = retryPlayUrlTime;
    }

    public void setPositionRefreshInterval(long positionRefreshInterval) {
        this.positionRefreshInterval = positionRefreshInterval;
    }

    public int getDefaultPlayer() {
        return defaultPlayer;
    }

    public void setDefaultPlayer(int defaultPlayer) {
        this.defaultPlayer = defaultPlayer;
    }

    public WsConfig getWsConfig() {
        return wsConfig;
    }

    public void setWsConfig(WsConfig wsConfig) {
        this.wsConfig = wsConfig;
    }

    public List<DefinitionBean> getClarity() {
        return clarity;
    }

    public void setClarity(List<DefinitionBean> clarity) {
        this.clarity = clarity;
    }

    /**
     * Callers that branch on 0 versus 1 therefore always take the value-1 path, even right after
     * setLoginType(0).
     */
    public int getLoginType() {
        // 固定使用新用户体系，忽略服务端下发的值
        return 1;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getIpShiftLostTime() {
        return ipShiftLostTime;
    }

    public void setIpShiftLostTime(int ipShiftLostTime) {
        this.ipShiftLostTime = ipShiftLostTime;
    }

    /**
     * Returns the stored id when it has text, otherwise a fixed id for the first matching region.
     * Example: with allCategoryId null, isHuNan false and isHeBei true, the first branch is
     * skipped and "all" is returned. With allCategoryId set to "news", the region checks are never
     * consulted and "news" comes back.
     */
    public String getAllCategoryId() {
        // TextUtils.isEmpty treats both null and "" as empty, so an empty string from the server
        // also triggers the fallback.
        if (TextUtils.isEmpty(allCategoryId)) {
            // The region checks run in this order and the first true one wins. If none matches,
            // control falls through and returns the stored value, which is then null or "".
            if(LiveCpUtil.isHuNan()){
                return "9b9dd6121ae64800b9cf730b89463fbd";
            } else if (LiveCpUtil.isHeBei()) {
                return "all";
            } else if (LiveCpUtil.isChongQing()) {
                return "quanbu";
            } else if (LiveCpUtil.isHeNan()){
                return "henan-quanbu";
            }
        }
        // A non-empty stored value always reaches this line unchanged, whatever the region.
        return allCategoryId;
    }

    public void setAllCategoryId(String allCategoryId) {
        this.allCategoryId = allCategoryId;
    }

    public boolean isCombinePay() {
        return isCombinePay;
    }

    public void setCombinePay(boolean combinePay) {
        isCombinePay = combinePay;
    }

    /**
     * Pairs a channel id with a category id. It is used for both defaultChannel and adChannel, and
     * both values are returned exactly as set.
     */
    public static class ChannelDefaultInfo implements Serializable {
        private String channelId;

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getCateId() {
            return cateId;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }

        /**
         * Although declared after the accessors, cateId is an ordinary field of this bean and is
         * serialized with it like channelId.
         */
        private String cateId;
    }

    /**
     * Wraps one feedback text; the feedback list keeps these in the order the setter received
     * them.
     */
    public static class FeedbackBean implements Serializable {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Unlike the other nested types, it does not implement Serializable, and as an inner class
     * each instance needs an enclosing CommonConfigBean.
     */
    public class LoadingConfig {

        private String title;
        private String icon;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Holds name, date and day text together with two long values, btime and etime, which the
     * accessors copy in and out unchanged.
     */
    public class DateBean implements Serializable {
        private String name;
        private String date;
        private long btime;
        private long etime;
        private String day;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public long getBtime() {
            return btime;
        }

        public void setBtime(long btime) {
            this.btime = btime;
        }

        public long getEtime() {
            return etime;
        }

        public void setEtime(long etime) {
            this.etime = etime;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }

    /**
     * Holds the two ws strings exactly as delivered; the getters return them as stored, with no
     * defaults when they are null.
     */
    public static class WsConfig implements Serializable {
        private String wsAppKey;
        private String wsAppSecret;

        public String getWsAppKey() {
            return wsAppKey;
        }

        public void setWsAppKey(String wsAppKey) {
            this.wsAppKey = wsAppKey;
        }

        public String getWsAppSecret() {
            return wsAppSecret;
        }

        public void setWsAppSecret(String wsAppSecret) {
            this.wsAppSecret = wsAppSecret;
        }
    }

    /**
     * Each clarity entry pairs an id with a display name; the list order is whatever order the
     * setter received.
     */
    public static class DefinitionBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
