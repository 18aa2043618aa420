/*
 * A singleton for a live-TV SDK that adds player settings, a location-binding QR code, a pay QR
 * code and a pay dialog on top of the base SDK. The network query methods, except getUserExpires,
 * throw RuntimeException unless the base SDK reports isInited. The flags qrLocating and qrPaying
 * each block a second QR request of their kind. They are cleared by cancelQr or cancelQrPay, or by
 * the request callbacks. spOrderId keeps the last third-party order number so that an immediate
 * repeat is rejected, and dialogPay holds the one pay dialog that cancelDialog dismisses.
 */
package com.nornezo.iptv;

import android.content.Context;
import android.text.TextUtils;

import com.setting.WSetting;
import com.nornezo.iptv.bean.InitConfig;
import com.nornezo.iptv.interf.IPayInterface;
import com.nornezo.iptv.interf.IPayListener;
import com.nornezo.iptv.pay.DialogPay;
import com.nornezo.iptv.pay.bean.LivePayInfo;
import com.nornezo.iptv.player.Iinterface.IBindListener;
import com.nornezo.iptv.upm.bean.PayQRResultBean;
import com.nornezo.iptv.upm.bean.QRResultBean;
import com.nornezo.iptv.upm.bean.QueryPriceResult;

import live.api.LiveRequests;
import live.user.BindCallback;
import live.user.UserManager;
import live.callback.LocationQueryTool;
import live.callback.PlaceholderHolder;
import live.callback.UpmClient;
import live.play.ProxyInfoLogger;
import live.util.SdkLog;
import live.util.Statistics;

public class WasuLiveSDK extends WasuSDK {
    public static WasuLiveSDK instance;
    /**
     * Reset to null when a pay QR request fails.
     */
    public PlaceholderHolder poller;// 状态查询器
    public long queryTimeout = 20L;
    /**
     * True while a pay QR request is waiting for its answer; getPayQrCode throws
     * IllegalStateException while it is set.
     */
    public boolean qrPaying = false;// 获取支付二维码状态
    /**
     * Set when a location QR request starts. A successful request does not clear it, so it stays
     * true until cancelQr or a failure, and a second getQrCode throws until then.
     */
    public boolean qrLocating = false;// 获取定位二维码状态
    /**
     * Built from the QR id and expiry once a location QR arrives; cancelQr sets its finished flag
     * and drops it.
     */
    public LocationQueryTool qrSession;// 定位二维码结果查询
    public DialogPay dialogPay;// 支付对话框

    /**
     * Compared only with the previous call's value, so a number can be used again once a different
     * one has been used in between.
     */
    public String spOrderId;// 第三方订单号，用于重复判断

    /**
     * synchronized so that threads making the first call at the same time still share a single
     * instance.
     */
    public static synchronized WasuLiveSDK getInstance() {
        if (instance == null) {
            instance = new WasuLiveSDK();
        }

        return instance;
    }

    /**
     * Goes through the five-argument override below, so the player settings are written too.
     */
    public void init(Context context, String appId, String appKey, WasuSDK.onQueryResult<String> callback) {
        init(context, appId, appKey, (InitConfig) null, callback);
    }

    public void init(Context context, String appId, String appKey, InitConfig config, WasuSDK.onQueryResult<String> callback) {
        // The player settings below are written right after the base init returns, with an empty
        // string as its extra argument.
        super.init(context, appId, appKey, "", config, callback);
        WSetting.putSetting("player.ffplay.mediacodec", 1);// 硬解开关 1 开 0 关
        WSetting.putSetting("player.ffplay.mediacodec-hevc", 1);// hevc硬解开关
        WSetting.putSetting("player.proxy.enable", true);// 打开播放器代理开关
        WSetting.putSetting("player.proxy.listener", new ProxyInfoLogger());// 监听代理消息
    }

    /**
     * 释放定位二维码链接
     */
    public void cancelQr() {
        SdkLog.logExternalCall("cancelQr", "");
        // Clearing the flag lets getQrCode start a new location QR request.
        qrLocating = false;
        if (qrSession != null) {
            // The finished flag is set before the field is cleared, because a query already
            // started on this session keeps its own reference to it.
            qrSession.finished = true;
            qrSession = null;
        }
    }

    /**
     * 释放M值支付二维码链接
     */
    public void cancelQrPay() {
        // Only the flag is reset; a pay request already sent keeps its callback, which can still
        // reach the listener.
        qrPaying = false;
    }

    /**
     * 释放支付对话框
     */
    public void cancelDialog() {
        SdkLog.logExternalCall("cancelDialog", "");
        if (dialogPay != null) {
            dialogPay.cancel();
            // Clearing the field lets showPayDialog build a fresh dialog next time.
            dialogPay = null;
        }
    }

    /**
     * 刷新省份ID接口
     */
    public void refreshProvinceId(InitConfig config, WasuSDK.onQueryResult<String> callback) {
        this.mInitConfig = config;
        if (isInited) {
            throw new RuntimeException("不支持的渠道 ！");
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 查询IP 接口
     */
    public void getIpAddress(WasuSDK.onQueryResult<String> callback) {
        if (isInited) {
            // A null callback is only logged, not thrown, unlike a call made before init.
            if (callback == null) {
                SdkLog.logError("查询IP接口 回调不可为空！");
            } else {
                SdkLog.logExternalCall("getIpAddress", "");
                // The boolean is the only difference from getProvinceId, which passes false to the
                // same provider call.
                LiveRequests.getIpProvider().getPublicIPorProvince(callback, true);
            }
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 查询省份接口
     */
    public void getProvinceId(WasuSDK.onQueryResult<String> callback) {
        if (isInited) {
            if (callback == null) {
                SdkLog.logError("查询省份接口 回调不可为空！");
            } else {
                SdkLog.logExternalCall("getProvinceId", "");
                LiveRequests.getIpProvider().getPublicIPorProvince(callback, false);
            }
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 查询定位二维码 接口
     */
    public void getQrCode(String thirdUserId, String stbId, final IBindListener listener) {
        SdkLog.logExternalCall("getQrCode", "thirdUserId = " + thirdUserId + ",stbId=" + stbId);
        if (isInited) {
            if (listener == null) {
                SdkLog.logError("查询定位二维码 回调不可为空！");
            } else if (qrLocating) {
                // A repeated request throws instead of being ignored as a null listener is.
                throw new IllegalStateException("重复发起定位二维码");
            } else {
                // Set before the asynchronous call, so a second call made before the answer
                // arrives is also rejected.
                qrLocating = true;
                UpmClient.getInstance().getLocationQr(thirdUserId, stbId, new WasuSDK.onQueryResult<QRResultBean>() {
                    @Override
                    public void onSuccess(QRResultBean qrResultBean) {
                        // The listener gets the QR URL and expiry before the polling session is
                        // created.
                        listener.onQrCode(qrResultBean.getqrUrl(), qrResultBean.getIntexpireTime());
                        qrSession = new LocationQueryTool(qrResultBean.getquid(), qrResultBean.getIntexpireTime());
                        // BindCallback gets this SDK and the same listener, so binding results
                        // reach the caller that asked for the QR code.
                        qrSession.query(new BindCallback(WasuLiveSDK.this, listener));
                    }

                    @Override
                    public void onFailed(String arg0, String arg1) {
                        listener.onQrFailed(arg0, arg1);
                        // Failure clears the flag so the caller can retry.
                        qrLocating = false;
                    }
                });
            }
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 查询用户到期时间
     */
    public void getUserExpires(String thirdUserId, String packageId, String stbId, String provinceId, WasuSDK.onQueryResult<String> callback) {
        SdkLog.logExternalCall("getUserExpires", "thirdUserId = " + thirdUserId + ",packageId=" + packageId + ",stbId=" + stbId + ",provinceId=" + provinceId);
        UpmClient.getInstance().queryUserExpires(thirdUserId, packageId, stbId, provinceId, callback);
    }

    /**
     * 用户退出
     */
    public void logout(String thirdUserId, String stbId, String provinceId, WasuSDK.onQueryResult<String> callback) {
        SdkLog.logExternalCall("logout", "thirdUserId = " + thirdUserId + ",stbId=" + stbId + ",provinceId=" + provinceId);
        if (isInited) {
            UpmClient.getInstance().logout(thirdUserId, stbId, provinceId, callback);
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 订购资费查询接口
     */
    public void queryPrice(String planId, String thirdUserId, String stbId, String provinceId, WasuSDK.onQueryResult<QueryPriceResult.DataBean> callback) {
        SdkLog.logExternalCall("queryPrice", "resourceId = " + planId + ",thirdUserId=" + thirdUserId + ",stbId=" + stbId + "location=" + provinceId);
        if (isInited) {
            UpmClient.getInstance().queryPrice(planId, thirdUserId, stbId, provinceId, "", "", callback);
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 查询资费二维码接口
     */
    public void getPayQrCode(String thirdUserId, String stbId, String provinceId,
                             String planId, String planName,
                             String price, String spOrderId, final IPayListener listener) {
        SdkLog.logExternalCall("getPayQrCode", "thirdUserId = " + thirdUserId + ",stbId=" + stbId
                + ",provinceId=" + provinceId + ",planId=" + planId + ",planName=" + planName
                + ",price=" + price + ",spOrderId=" + spOrderId);
        if (isInited) {
            if (listener == null) {
                SdkLog.logError("查询支付二维码 回调不可为空！");
            } else if (qrPaying) {
                throw new IllegalStateException("重复发起支付二维码");
            } else {
                // Checked only when both the new and stored numbers are non-empty. For example,
                // stored "A" with new "A" throws. New "" passes and overwrites the stored value,
                // so a later "A" passes too.
                if (!TextUtils.isEmpty(spOrderId) && !TextUtils.isEmpty(this.spOrderId)) {// 二者都不能空
                    if (spOrderId.equals(this.spOrderId)) {// 第三方订单号 不能重复
                        throw new IllegalArgumentException("spOrderId 不可重复使用！");
                    }
                }
                // Stored before the request is sent, so the same number is rejected on the next
                // call even if this request fails.
                this.spOrderId = spOrderId;

                // Set before the asynchronous call so that overlapping calls are rejected.
                qrPaying = true;
                UpmClient.getInstance().getPayQr(thirdUserId, stbId, provinceId,
                        planId, planName, price, spOrderId, new WasuSDK.onQueryResult<PayQRResultBean>() {
                            @Override
                            public void onSuccess(PayQRResultBean payQRResultBean) {
                                Statistics.getInstance().reportPayClick();
                                SdkLog.logInfo("支付二维码获取成功：不轮询，直接退出状态");
                                // Cleared as soon as the QR code arrives, since payment status is
                                // not polled here.
                                qrPaying = false;
                                listener.onQrCode(payQRResultBean.getQrCodeUrl(), payQRResultBean.getQrCodeTtl());
                            }

                            @Override
                            public void onFailed(String arg0, String arg1) {
                                qrPaying = false;
                                // Failure clears both the flag and the poller so that a new pay QR
                                // request can start.
                                poller = null;
                                listener.onQrFailed(arg0, arg1);
                            }
                        });
            }
        } else {
            throw new RuntimeException("please init SDK first !");
        }
    }

    /**
     * 显示支付对话框
     *
     * @param activity     activity 上下文
     * @param spOrderId    第三方订单号
     * @param thirdUserId  客户唯一标识
     */
    public void showPayDialog(Context activity, String stbId,
                              String provinceId, String spOrderId,
                              String thirdUserId, IPayInterface iPayInterface) {
        // While a dialog is showing, the call is logged and ignored; this check comes before
        // argument validation.
        if (dialogPay != null && dialogPay.isShowing()) {
            SdkLog.logError("showPayDialog error！ mDialog.isShowing()！");
            return;
        }

        if (activity == null)
            throw new IllegalArgumentException("context can not be null !");

        if (iPayInterface == null) {
            throw new IllegalArgumentException("IPayInterface can not be null !");
        }

        // An empty user id is treated as a guest, and guests may not pay.
        if (TextUtils.isEmpty(thirdUserId))
            throw new IllegalArgumentException("不支持游客购买!");

        if (TextUtils.isEmpty(spOrderId))
            throw new IllegalArgumentException("第三方订单号不能为空!");

        SdkLog.logExternalCall("showPayDialog", "provinceId = " + provinceId + ",stbId=" + stbId
                + ",spOrderId=" + spOrderId
                + ",thirdUserId=" + thirdUserId);
        // Built from a fixed channel code, the province, the id UserManager resolves from stbId,
        // the order number, the stored key_tvid value and a value that
        // LiveRequests.takeEvenCharsReversed derives from a fixed string.
        LivePayInfo livePayInfo = new LivePayInfo("DALSARIA", provinceId,
                UserManager.getInstance().resolveTvid(stbId),
                spOrderId,
                UserManager.getInstance().getInfo("key_tvid"),
                LiveRequests.takeEvenCharsReversed("w7F29Fm3zsr1c4vpQ9pO66m2SuZ9z4bN"));

        livePayInfo.setThirdUserId(thirdUserId);
        // Replaces any earlier dialog kept in dialogPay, which by this point is not showing.
        dialogPay = new DialogPay(activity);
        dialogPay.setLivePayInfo(livePayInfo, iPayInterface);
        dialogPay.show();
    }

}
