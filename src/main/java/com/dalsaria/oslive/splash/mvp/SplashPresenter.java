/*
 * Drives the splash screen's start-up steps. It builds a live-request object and a base request
 * from the context, and sets up the WaSu SDK under a static flag. It fetches user info, base
 * config, IP-drift checks and IP-shift info through SplashModel, and passes each outcome to the
 * attached view. User info and IP-check results are cached in CommonSpUtil, and a stored IP check
 * keeps a user-info response from starting another one. Each IP check that returns data releases
 * and rebuilds the live-request object; detachView releases the last one.
 */
package com.dalsaria.oslive.splash.mvp;

import android.text.TextUtils;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.BuildLiveRequestManager;
import com.dalsaria.standard.live.livemanager.area.huashu.WaSuLiveRequest;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.SendGetLiveDataUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class SplashPresenter extends BasePresenter<SplashContract.ISplashIView> implements SplashContract.ISplashPresenter {

    private static final String TAG = SplashPresenter.class.getSimpleName();
    /**
     * Every request casts context to RxAppCompatActivity, so the presenter must be attached to
     * such an activity.
     */
    private final SplashModel mModel;
    /**
     * Built in init and rebuilt in requestUserInfo and ipShiftResult; released in detachView.
     */
    private BaseLiveCallBack baseLiveRequest;
    private BaseRequest baseRequest;

    public SplashPresenter() {
        this.mModel = new SplashModel();

    }

    @Override
    public void init() {

        // init must run before initSdk, which calls methods on baseLiveRequest and passes
        // baseRequest to it.
        baseLiveRequest = BuildLiveRequestManager.buildLiveRequestObject(context);
        baseRequest = SendGetLiveDataUtil.getBaseRequest(context);
        LiveDataInstance.getInstance().setPassApiGetEpgInfo(baseLiveRequest.isPassApiGetEpgInfo());

        // User info is fetched only when the USER_INFO entry is missing or empty.
        if (TextUtils.isEmpty(CommonSpUtil.getString(CommonSpUtil.SpKey.USER_INFO, ""))) {
            requestUserInfo();
        }

    }

    @Override
    public void detachView() {
        super.detachView();
        //直播
        if (baseLiveRequest != null) {
            baseLiveRequest.release();
        }

    }

    public void requestUserInfo() {
        // Replaces the request object built in init, releasing the previous one first.
        if (baseLiveRequest != null) {
            baseLiveRequest.release();
        }
        baseLiveRequest = BuildLiveRequestManager.buildLiveRequestObject(context);
        mModel.getUserInfo((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<UserInfoBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<UserInfoBean> response) {
                // Only a response with code 0 and non-null data is cached. Any other response is
                // dropped without notice, while a network error is shown as a toast.
                if (response != null && response.getCode() == 0 && response.getData() != null) {
                    CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, FastJsonUtil.getInstance().toJson(response.getData()));
                    // A successful user-info fetch leads into the IP-drift check, but only when no
                    // IP-check result is stored yet.
                    if (TextUtils.isEmpty(CommonSpUtil.getString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, ""))) {
                        normalIpDriftCheck();
                    }
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                ToastUtils.show(e.getLocalizedMessage());
            }
        });
    }

    /**
     * 初始化引擎
     */
    @Override
    public void initSdk() {
        XLog.i(TAG, "WaSuLiveRequest.isSDKInitialized ==" + WaSuLiveRequest.isSDKInitialized);
        // The flag is static, so every presenter instance shares it; once any set-up succeeds,
        // later calls report already-initialised instead of running the set-up again.
        if (!WaSuLiveRequest.isSDKInitialized) {
            baseLiveRequest.initSdk(baseRequest, new LiveDataCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    // The flag is set before the view is told, so a repeat call from the success
                    // callback takes the already-initialised branch.
                    WaSuLiveRequest.isSDKInitialized = true;
                    XLog.i(TAG, "response==" + response);
                    mView.waSuSDKInitSuccess(response);
                }

                @Override
                public void onFail(CommonLiveExceptionEvent event) {
                    //如果出现异常没有初始化成功
                    WaSuLiveRequest.isSDKInitialized = false;
                    mView.waSuSDKInitFailed(event.getErrorMessage());
                }
            });
        } else {
            XLog.i(TAG, "WaSu SDK已经初始化 ==");
            mView.waSuSDKAlreadyInit();

        }
    }


    /**
     * 请求将华数省份切换到CP，结果按IP检测处理
     *
     * @param mac
     */
    @Override
    public void switchWaSuProvinceToCp(String mac) {
        // The result takes the same path as the normal drift check. Errors are ignored, so the
        // view hears nothing when this request fails.
        mModel.switchWaSuProvinceToCp(mac, (RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<HuNanLocalBean> response) {
                ipShiftResult(response, false);
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }


    /**
     * 正常的漂移检测方法
     */
    @Override
    public void normalIpDriftCheck() {
        mModel.normalIpDriftCheck((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<HuNanLocalBean> response) {
                ipShiftResult(response, false);
            }

            @Override
            protected void onError(RxCompatException e) {
                // A network error only shows a toast; the view gets no callback.
                ToastUtils.show(e.getMessage());
            }
        });

    }

    /**
     * IP检测，结果通过 ipEnableState 回调
     */
    @Override
    public void ipEnableState() {
        // This is the same request as normalIpDriftCheck, but the result goes to the view's
        // ipEnableState, and errors bring neither a toast nor a callback.
        mModel.normalIpDriftCheck((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<HuNanLocalBean> response) {
                ipShiftResult(response, true);
            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });

    }

    @Override
    public void requestBaseConfig() {
        mModel.getBaseConfig((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<CommonConfigBean>>() {
            @Override
            protected void onResult(BaseHttpResponse<CommonConfigBean> response) {
                if (response != null && response.getData() != null) {
                    // The timestamp is taken as seconds and stored as milliseconds, so 1200
                    // becomes 1,200,000; the long literal keeps the product in long arithmetic.
                    response.getData().setTimesTamp(response.getTimeStamp() * 1000L);
                    CommonSpUtil.putString(CommonSpUtil.SpKey.BASE_CONFIG_DATA, FastJsonUtil.getInstance().toJson(response.getData()));
                    mView.getBaseConfigInfo(response.getData());

                } else {
                    // A null response, or one without data, gives the view null and writes nothing
                    // to the cache.
                    mView.getBaseConfigInfo(null);
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                // On error, and on success with null data, the view gets null.
                mView.getBaseConfigInfo(null);
            }
        });

    }


    /**
     * 华数ip检测的统一反馈方法
     *
     * @param errorMsg
     */
    @Override
    public void reportIpDriftData(String errorMsg) {
        // The report holds two entries, the device MAC and a fixed content text; the model sends
        // it and drops any result.
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("mac", DeviceUtils.getMac(context));
        reportMap.put("content", "不在指定区域");
        mModel.reportIpDriftData((RxAppCompatActivity) context, reportMap);

    }


    @Override
    public void requestIpShiftInfo(String errorMsg) {
        mModel.getIpShiftInfo((RxAppCompatActivity) context, new HttpOnResultObserver<BaseHttpResponse<IpShiftInfo>>() {
            @Override
            protected void onResult(BaseHttpResponse<IpShiftInfo> response) {
                // Success needs data with both a non-empty province and a non-empty locate URL.
                // Otherwise the view gets null with isSuccess false, and the caller's errorMsg is
                // passed through unchanged in both cases.
                if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getProvince()) && !TextUtils.isEmpty(response.getData().getLocateUrl())) {
                    mView.ipShiftResponse(response.getData(), errorMsg, true);
                } else {
                    mView.ipShiftResponse(null, errorMsg, false);
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                mView.ipShiftResponse(null, errorMsg, false);
            }
        });
    }


    /**
     * Handles the results of all three IP-check requests; isEnable chooses which view callback
     * gets the result.
     */
    private void ipShiftResult(BaseHttpResponse<HuNanLocalBean> response, boolean isEnable) {
        if (response != null) {
            if (response.getData() != null) {
                // The current time is paired with the data, then serialised under
                // IP_SHIFT_REQUEST_DATA, the same key requestUserInfo checks before it starts
                // another drift check.
                IpShiftBean ipShiftBean = new IpShiftBean(TimeUtil.getCurrentTimeMill(), response.getData());
                HuNanLocalBean huNanLocalBean = response.getData();
                CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));

                // The same three steps as init, run after releasing the old object, so the view's
                // callback runs with the rebuilt request objects and the refreshed EPG flag
                // already in place.
                if (baseLiveRequest != null) {
                    baseLiveRequest.release();
                }
                baseLiveRequest = BuildLiveRequestManager.buildLiveRequestObject(context);
                baseRequest = SendGetLiveDataUtil.getBaseRequest(context);
                LiveDataInstance.getInstance().setPassApiGetEpgInfo(baseLiveRequest.isPassApiGetEpgInfo());

                if (isEnable) {
                    mView.ipEnableState(huNanLocalBean, ipShiftBean);
                } else {
                    mView.ipCheckResult(huNanLocalBean, ipShiftBean);
                }


            } else {
                // With no data, the view gets no callback and only a non-empty server message is
                // shown as a toast; a null response is ignored entirely.
                if (!TextUtil.isEmpty(response.getMsg())) {
                    ToastUtils.show(response.getMsg());
                }
            }
        }
    }

}
