/*
 * Carries the per-source options that travel with a play address: resource identity, price and
 * billing data, DRM values, advert flags, retry count and the tvId, appId, liveSign and extraParam
 * fields that MediaUtil.getRealPlayUrl reads while building the final URL. The older fields have
 * setters that return this so calls can be chained, while the newer setters return void and must
 * be called one by one.
 */
package com.media;

import com.nornezo.authsdk.entity.PriceInfo;

/**
 * 播放地址属性
 * 
 */
public class UrlProperty {
	private String mKidsId;

	/**
	 * Defaults to DEFAULT and uses IMediaControl.PreferPlayer, which is a separate type from
	 * IVideoView.PreferPlayer.
	 */
	private IMediaControl.PreferPlayer mPreferPlayer = IMediaControl.PreferPlayer.DEFAULT;
	private String mResourceId = "";
	private String mResourceName = "";
	private String mNodeId = "";
	/**
	 * Starts at -1 rather than 0, so an unset price can be told apart from a zero price.
	 */
	private double mPrice = -1;
	private int mBitrate = 0;
	private String mDrmLaurl = "";
	private String mDrmToken = "";
	private int showType = 0;
	
	private boolean mIsFree = true;
	private String mPpvPath = "";

	private boolean mbAdCacheEnable = true;

	private boolean mAllowForwardAd = true;

	/**
	 * Null until set; MediaUtil.liveSignAli writes "0" here when it is empty, and the guard call
	 * receives it together with appId.
	 */
	private String tvId;
	private String appId;
	private String module;
	private PriceInfo pricinfo;



	/**
	 * Starts at 0, so nothing set here asks for any retries.
	 */
	private int MaxRetryCount = 0;
	/** 
	 * 透传数据
	 */
	private transient Object extraData;
	
	/**
	 * 直播签名类型，非0时对播放地址做阿里云签名
	 */
	private int liveSign = 0;
	/**
	 * 附加到播放地址的其他参数
	 */
	private String extraParam;

	public String getKidsId() {
		return mKidsId;
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * UrlProperty().setKidsId(k).setBitrate(b).
	 */
	public UrlProperty setKidsId(String kidsId) {
		this.mKidsId = kidsId;
		return this;
	}

	public IMediaControl.PreferPlayer getPreferPlayer() {
		return mPreferPlayer;
	}

	public UrlProperty setPreferPlayer(IMediaControl.PreferPlayer preferPlayer) {
		this.mPreferPlayer = preferPlayer;
		return this;
	}

	public String getResourceId() {
		return mResourceId;
	}

	public UrlProperty setResourceId(String resourceId) {
		this.mResourceId = resourceId;
		return this;
	}

	public String getResourceName() {
		return mResourceName;
	}

	public UrlProperty setResourceName(String resourceName) {
		this.mResourceName = resourceName;
		return this;
	}

	public double getPrice() {
		return mPrice;
	}

	public UrlProperty setPrice(double price) {
		this.mPrice = price;
		return this;
	}

	public boolean isAllowForwardAd() {
		return mAllowForwardAd;
	}

	public UrlProperty setAllowForwardAd(boolean allowForwardAd) {
		this.mAllowForwardAd = allowForwardAd;
		return this;
	}

	public String getNodeId() {
		return mNodeId;
	}

	public UrlProperty setNodeId(String nodeId) {
		this.mNodeId = nodeId;
		return this;
	}

	public boolean isAdCacheEnable() {
		return mbAdCacheEnable;
	}

	public UrlProperty setAdCacheEnable(boolean enable) {
		mbAdCacheEnable = enable;
		return this;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public UrlProperty setBitrate(int bitrate) {
		this.mBitrate = bitrate;
		return this;
	}

	public String getPpvPath() {
		return mPpvPath;
	}

	public UrlProperty setPpvPath(String ppvPath) {
		this.mPpvPath = ppvPath;
		return this;
	}

	/**
	 * Reports mIsFree, which starts as true until setIsFree changes it.
	 */
	public boolean IsFree() {
		return mIsFree;
	}

	public UrlProperty setIsFree(boolean isFree) {
		this.mIsFree = isFree;
		return this;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getTvId() {
		return tvId;
	}

	/**
	 * Returns void, unlike the chained setters above, so it cannot appear in a setter chain.
	 */
	public void setTvId(String tvId) {
		this.tvId = tvId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setPriceinfo(PriceInfo pricinfo) {
		this.pricinfo = pricinfo;
	}
	public PriceInfo getPriceInfo() {
		return pricinfo;
	}

	public String getDrmLaurl() {
		return mDrmLaurl;
	}

	public void setDrmLaurl(String drmLaurl) {
		this.mDrmLaurl = drmLaurl;
	}

	public void setDrmToken(String drmHead) {
		this.mDrmToken = drmHead;
	}

	public String getDrmToken() {
		return mDrmToken;
	}

	/**
	 * 设定错误重试次数
	 * 
	 * @param retryCount
	 *            重试次数
	 */
	public void setMaxRetryCount(int retryCount) {
		MaxRetryCount = retryCount;
	}

	public int getMaxRetryCount() {
		return MaxRetryCount;
	}
 
	/**
	 * Marked transient, so serializers that honour that modifier leave this value out.
	 */
	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}
 
	/**
	 * Any nonzero value makes getRealPlayUrl pass the address through liveSignAli; 0, the default,
	 * skips signing.
	 */
	public int getLiveSign() {
		return liveSign;
	}

	public void setLiveSign(int liveSign) {
		this.liveSign = liveSign;
	}

	/**
	 * Appended verbatim after '?' or '&' by getRealPlayUrl, so it should already be in key=value
	 * form; null or empty adds nothing.
	 */
	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}
	
	
}
