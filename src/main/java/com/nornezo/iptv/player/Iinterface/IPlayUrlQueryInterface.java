package com.nornezo.iptv.player.Iinterface;

import com.nornezo.iptv.bean.PriceInfoBean;

/**
 * Result of a play URL query: onSuccess gives the URL with limit and price data, onFailed gives a
 * code and text.
 */
public interface IPlayUrlQueryInterface {
    /* 
     * @Description: 回调播放Url，直播播放仅执行该处回调
     * 
     * @param url 播放url
     * @param timeLimit 是否有时间限制
     * @param previewTime 预览时间
     * @param playerType 播放器类型
     * @param priceInfo 付费信息bean
     */
    public void onSuccess(String url, boolean timeLimit, int previewTime, int playerType, PriceInfoBean priceInfo);
        
    /* 
     * @Description: 错误回调 
     * 
     * @param text 位置，调试提示时间
     * @param code 错误码
     * @param error 错误文本描述
     */
    public void onFailed(String text, String code, String error);

}
