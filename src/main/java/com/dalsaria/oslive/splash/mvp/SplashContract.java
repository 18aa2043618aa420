/*
 * Defines the two interfaces through which the splash screen's presenter and view talk. The view
 * calls the presenter's request methods, and the presenter answers later through the view
 * callbacks; reportIpDriftData has no matching callback.
 */
package com.dalsaria.oslive.splash.mvp;

import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.http.response.CommonConfigBean;

public class SplashContract {

    public interface ISplashPresenter {
        void initSdk();

        void switchWaSuProvinceToCp(String mac);

        void normalIpDriftCheck();

        void ipEnableState();

        void requestBaseConfig();

        void reportIpDriftData(String mac);

        void requestIpShiftInfo(String errorMsg);

    }

    public interface ISplashIView extends IBaseView {

        void waSuSDKInitSuccess(String response);

        void waSuSDKInitFailed(String errorMsg);

        void waSuSDKAlreadyInit();

        /**
         * Both IP-check callbacks get the same pair: the parsed check result, and a wrapper that
         * also holds the time the result arrived.
         */
        void ipCheckResult(HuNanLocalBean huNanLocalBean, IpShiftBean ipShiftBean);

        void ipEnableState(HuNanLocalBean huNanLocalBean, IpShiftBean ipShiftBean);

        void getBaseConfigInfo(CommonConfigBean commonConfig);

        void ipShiftResponse(IpShiftInfo ipShiftInfo, String errorMsg,boolean isSuccess);
    }
}
