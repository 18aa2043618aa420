package com.nornezo.iptv.interf;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.IPBean;

/**
 * Contract for IP and region lookup with a cache. forceUpdateIP serves app-triggered refreshes and
 * getPublicIPorProvince serves SDK refreshes. Both report through onQueryResult, and isIp
 * chooses whether the public IP (true) or the province id (false) is delivered.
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
     * 获取可用的省分id，没有可用的省分id时返回传入值
     * @param orgProvinceId 调用方传入的省分id
     * @return 省分id
     */
    public abstract String getCachedProvinceId(String orgProvinceId);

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
     * @param isIp true 返回ip，false 返回省分id
     */
    public abstract void forceUpdateIP(final WasuSDK.onQueryResult<String> onQueryResult, boolean isIp);

    /**
     * sdk刷新ip信息
     * @param onQueryResult 结果回调
     * @param isIp true 返回ip，false 返回省分id
     */
    public abstract void getPublicIPorProvince(final WasuSDK.onQueryResult<String> onQueryResult, boolean isIp);


}
