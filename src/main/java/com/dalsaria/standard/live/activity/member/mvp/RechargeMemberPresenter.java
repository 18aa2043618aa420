/*
 * Turns membership-screen actions into HTTP requests through VipListModel and passes the results
 * back to the view. Each request method builds its parameter map, casts the presenter's context to
 * RxAppCompatActivity for lifecycle binding, and supplies an observer that unwraps
 * BaseHttpResponse data before calling the matching view method. Pay QR codes take one of two
 * paths. When LiveCpUtil.isWaSu() holds, the server's order number is fed to WasuLiveSDK, whose
 * callback delivers a QR URL; otherwise the server's PayCodeBean goes straight to the view. Most
 * error callbacks hide the loading dialog, three also show a toast, and two ignore errors.
 */
package com.dalsaria.standard.live.activity.member.mvp;

import android.text.TextUtils;
import android.util.Log;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.PayCodeBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.VipListResponse;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.report.ApplicationInfo;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.SendGetLiveDataUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.interf.IPayListener;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class RechargeMemberPresenter extends BasePresenter<RechargeMemberContract.IMemberView> implements RechargeMemberContract.IMemberPresenter {

    private final String TAG = RechargeMemberPresenter.class.getSimpleName();

    private final VipListModel model;
    /**
     * Set in onStart of the pay QR request, so code outside the presenter can dispose of a pending
     * request. It holds only the most recent one.
     */
    public Disposable payQrCodedisposable;

    public RechargeMemberPresenter() {
        model = new VipListModel();
    }

    @Override
    public void requestMemberType() {
        // The dialog is hidden in both callbacks, so a response without data still hides it.
        mView.showLoadingDialog();
        model.requestVipList((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<VipListResponse>>() {
            @Override
            protected void onResult(BaseHttpResponse<VipListResponse> data) {
                mView.cancelLoadingDialog();
                if (data != null && data.getData() != null) {
                    mView.getRequestMemberType(data.getData().getList());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.cancelLoadingDialog();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void requestPayQrCode(String payType, String pid, int qrcodeType, String planName, String planId, String price) {

        // Only payType, pid and qrcodeType go to the server; planName, planId and price are used
        // solely for the WasuLiveSDK call.
        HashMap<String, String> map = new HashMap<>();
        map.put("payType", payType);
        map.put("pid", pid);
        map.put("qrcodeType", String.valueOf(qrcodeType));

        model.requestPayQrCode(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<PayCodeBean>>() {

            @Override
            protected void onStart(Disposable d) {
                // Replaced on every call, so an earlier request's disposable is no longer
                // reachable here.
                payQrCodedisposable = d;
            }

            @Override
            protected void onResult(BaseHttpResponse<PayCodeBean> data) {

                if (data != null && data.getData() != null) {
                    // 是否为华数合作省份
                    if (LiveCpUtil.isWaSu()) {
                        XLog.i(TAG, "华数合作省份");
                        try {
                            // The server's order number links the SDK payment to the order just
                            // created. provinceId falls back to an empty string when it is absent
                            // from preferences.
                            String orderNo = data.getData().getOrderNo();
                            String userId = SendGetLiveDataUtil.getBaseRequest(context).getUserId();
                            String deviceId = DBIdUtils.getDeviceId(context);
                            String provinceId = CommonSpUtil.getString(CommonSpUtil.SpKey.WASU_PROVINCEID, "");
                            XLog.i(TAG, "provinceId== " + provinceId + " userId== " + userId + " planId== " + planId + " planName== " + planName + " price== " + price + " orderNo== " + orderNo);
                            // The SDK is called only when all seven values are non-empty;
                            // otherwise an error is logged and the view gets no QR code.
                            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(provinceId) && !TextUtils.isEmpty(planId) && !TextUtils.isEmpty(planName) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(orderNo)) {
                                WasuLiveSDK.getInstance().getPayQrCode(userId, deviceId, provinceId, planId, planName, price, orderNo, new IPayListener() {
                                    @Override
                                    public void onQrCode(String s, int i) {
                                        Log.i(TAG, "华数支付二维码获取成功 qrcode url=== " + s + " i=== " + i);
                                        // Only success reaches the view; onQrFailed just logs.
                                        mView.getWaSuPayCode(s);
                                    }

                                    @Override
                                    public void onQrFailed(String s, String s1) {
                                        Log.e(TAG, "华数支付二维码获取失败  s=== " + s + " s1=== " + s1);
                                    }
                                });
                            } else {
                                XLog.e(TAG, "获取二维码参数异常，个别参数值为空");
                            }
                        } catch (Exception e) {
                            // Exceptions from gathering the values or starting the SDK call end
                            // here and are logged without the exception itself.
                            Log.e(TAG, "华数服务器访问异常");
                        }

                    } else {
                        XLog.i(TAG, "非华数省份");
                        mView.getPayQrCode(data.getData());
                    }
                    // Hides the dialog as soon as the server answers, before any SDK callback
                    // arrives.
                    mView.cancelLoadingDialog();
                } else {
                    // A response without data is only logged.
                    XLog.e(TAG, "返回值异常");
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.cancelLoadingDialog();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void requestLoginQrCode() {
        HashMap<String, String> map = new HashMap<>();
        // The extra parameter is sent only in the TV home branch; in other branches the map goes
        // out empty.
        if (BranchAreaManager.isTVHome()) {
            map.put("extra", DalsaRiaLive.getInstance().getExtraParam());
        }
        model.requestLoginQrCode(map, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<LoginCodeBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<LoginCodeBean> data) {
                if (data != null && data.getData() != null) {
                    mView.getLoginQrCode(data.getData());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.cancelLoadingDialog();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    public void requestLoginToken(String key) {
        HashMap<String, String> map = new HashMap<>();
        // TV home sends the key as ticket together with the extra parameter; other branches send
        // it as key with appType 1.
        if (BranchAreaManager.isTVHome()) {
            map.put("ticket", key);
            map.put("extra", DalsaRiaLive.getInstance().getExtraParam());
        } else {
            map.put("key", key);
            map.put("appType", "1");
        }
        model.requestLoginToken(map, (RxAppCompatActivity) context,
                new HttpOnResultObserver<BaseHttpResponse<UserToken>>() {

                    @Override
                    protected void onError(RxCompatException e) {
                        mView.cancelLoadingDialog();
                    }

                    @Override
                    protected void onResult(BaseHttpResponse<UserToken> data) {
                        // A token reaches the view only when the code is 0, data is present and
                        // the token is non-empty. Anything else is dropped without notice.
                        if (data != null && data.getCode() == 0) {
                            if (data.getData() != null) {
                                if (!TextUtils.isEmpty(data.getData().getToken())) {
                                    mView.getLoginToken(data.getData().getToken());
                                }
                            }
                        }
                    }
                });
    }

    public void requestUserInfo() {
        model.requestUserInfo((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<UserInfoBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<UserInfoBean> data) {
                if (data != null && data.getData() != null) {
                    mView.getUserInfo(data.getData());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.cancelLoadingDialog();
            }
        });
    }

    @Override
    public void uploadWsId(String deviceid, String wsid) {
        Map<String, String> map = new HashMap<>();
        map.put("wsid", wsid);
        map.put("deviceid", deviceid);
        // Both callbacks are empty, and the model does not bind this request to an activity
        // lifecycle, so the result is never used.
        model.uploadWsId(map, new HttpOnResultObserver<BaseHttpResponse>() {
            @Override
            protected void onError(RxCompatException e) {

            }

            @Override
            protected void onResult(BaseHttpResponse data) {
            }
        });
    }

    @Override
    public void requestIsBindMac() {
        // The MAC address from ApplicationInfo is the only value sent.
        String mac = ApplicationInfo.getInstance().getMacAddress();
        model.isBindMac((RxAppCompatActivity) context, mac, new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<HuNanLocalBean> data) {
                // The view is called only for code 0 with data present; errors and other codes
                // produce no callback.
                if (data != null && data.getData() != null && data.getCode() == 0) {
                    HuNanLocalBean bindBean = data.getData();
                    mView.getBindMac(bindBean);
                }
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }



}
