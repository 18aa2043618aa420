/*
 * Reports whether playback is allowed, with price details, or an error with a code, message and
 * order id.
 */
package com.nornezo.iptv.interf;

import com.nornezo.iptv.bean.PriceInfoBean;

public interface PInterface {
    void onPlay(boolean canplay, PriceInfoBean priceBean);

    void onError(String errCode, String errMsg, String orderId);
}
