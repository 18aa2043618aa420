package com.nornezo.iptv.interf;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.IPBean;

/**
 * Contract for IP and region lookup with a cache. forceUpdateIP serves app-triggered refreshes and
 * getPublicIPorProvince serves SDK refreshes. Both report through onQueryResult, and useCache
 * chooses whether cached data may answer.
 */
public abstract class IPInterface {

    /**
     * 获取ip地址
     */
    public abstract String getIp();

    /**
     * 获取ip地址省/市id
     */
    public abstract String getProvinceId();

    /**
     * 获取ip地址所在地（省-市）
     */
    public abstract String getRegion();

    /**
     * 获取ip地址所在地信息
     */
    public abstract String getIpInfo();

    /**
     * 清除缓存信息
     */
    public abstract void clearCache();

    /**
     * 通过所在地获取地域id
     * @param region 地域
     * @return 地域id
     */
    public abstract String getCachedProvinceId(String region);

    /**
     * 更新ip信息缓存（地域，省id，ip）
     * @param info ip信息
     */
    public abstract void updateIpCache(IPBean info);

    /**
     * 设置第三方项目替换的地域ID
     * @param provinceId 地域ID
     */
    public abstract void updateThirdProvinceId(String provinceId);

    /**
     * 设置是否允许第三方行为产生
     * @param enable 是否允许
     */
    public abstract void setRedirectThird(boolean enable);

    /** app强制更新ip信息
     * @param onQueryResult 更新结果回调
     * @param useCache 是否使用缓存
     */
    public abstract void forceUpdateIP(final WasuSDK.onQueryResult<String> onQueryResult, boolean useCache);

    /**
     * sdk刷新ip信息
     * @param onQueryResult 结果回调
     * @param useCache 是否使用缓存
     */
    public abstract void getPublicIPorProvince(final WasuSDK.onQueryResult<String> onQueryResult, boolean useCache);


}
